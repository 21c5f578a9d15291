/*
 * Simulates loading progress on the main thread. Each tick advances the value by a random step,
 * reports it to the listener and schedules the next tick 500 ms later through the handler's
 * message. The step size depends on the band the value is in, and the value is held at capProgress
 * (980), so ticking continues until reset removes the pending message.
 */
package com.telrovik.core.func

import android.os.Handler
import android.os.Looper
import android.os.Message
import kotlin.math.min
import kotlin.random.Random

class RandomProgress {
    private var progress = 0
    private var speedNormal = 0
    var listener: RandomProgressListener? = null

    private val updateMessageWhat = 0x90
    private val intervalMillis: Long = 500
    private val slowStep = 1
    private val fastStep = 2
    private val maxProgress = 1000
    private val capProgress = maxProgress - 20
    private val stepRange = 70
    private var currentSpeed = speedNormal

    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == updateMessageWhat) {
                tick()
            }
        }
    }

    interface RandomProgressListener {
        fun onProgressChanged(progress: Int, maxProgress: Int)
    }

    private fun updateProgress() {
        if (progress > maxProgress) {
            progress = maxProgress
            return
        }

        // Up to 250 uses slowStep with steps 0 to 209, and up to 750 uses speedNormal (0), which
        // falls to the else branch with steps 0 to 69. Above 750, steps run 0 to 34. For example,
        // from 300 a step of 40 gives 340, and from 960 any larger step stops at 980.
        currentSpeed = if (progress <= maxProgress / 4) {
            slowStep
        } else if (progress <= maxProgress / 4 * 3) {
            speedNormal
        } else {
            fastStep
        }

        progress = when (currentSpeed) {
            slowStep -> min(progress + Random.nextInt(stepRange * 3), capProgress)
            fastStep -> min(progress + Random.nextInt(stepRange / 2), capProgress)
            else -> min(progress + Random.nextInt(stepRange), capProgress)
        }

        if (progress > maxProgress) {
            progress = maxProgress
        }
    }

    init {
        // The first tick runs in the constructor, before any listener can be assigned, so that
        // first value is not delivered.
        tick()
    }

    fun reset() {
        progress = 0
        handler.removeCallbacksAndMessages(null)
    }

    fun tick() {
        updateProgress()
        listener?.onProgressChanged(progress, maxProgress)
        if (progress <= maxProgress) {
            // Removing the pending message first keeps only one tick queued when tick is also
            // called from outside.
            handler.removeMessages(updateMessageWhat)
            handler.sendEmptyMessageDelayed(updateMessageWhat, intervalMillis)
        }
    }
}
