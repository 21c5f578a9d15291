@file:JvmName("EventBusKt")

package app.service

import com.lib.base.log.AppLogger
import org.greenrobot.eventbus.EventBus

/**
 * Every event is logged before posting to the default EventBus instance.
 */
fun postEvent(ev: Any) {
    AppLogger.debugFormat("EventPoster", "postEvent: $ev")
    EventBus.getDefault().post(ev)
}

/**
 * Both helpers use the default EventBus, so they pair with postEvent.
 */
fun register2(o: Any) = EventBus.getDefault().register(o)
fun unregister2(o: Any) = EventBus.getDefault().unregister(o)
