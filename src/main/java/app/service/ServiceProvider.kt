/*
 * Keeps one ServiceRegistry that maps path strings to IBaseService implementations.
 * registerDefaultServices creates each known implementation by reflection and registers it under
 * its path, skipping classes that fail to load or are not IBaseService. The typed getters look up
 * a path and cast the result, so services must be registered before a getter is used. Entries can
 * also be added, removed or cleared at runtime.
 */
package app.service

import android.util.Log
import com.lib.service.exception.MServiceException
import com.lib.service.services.IAccountService
import com.lib.service.services.IBaseService
import com.lib.service.services.IConfigService
import com.lib.service.services.IDownloadService
import com.lib.service.services.IH5Service
import com.lib.service.services.IMainService
import com.lib.service.services.IStatisticsService

object ServiceProvider {
    private val registry = ServiceRegistry()

    // Implementations live in optional modules, so they are looked up by class name.
    @JvmStatic
    fun registerDefaultServices() {
        instantiateService("com.telrovik.core.route.service.ConfigServiceImpl")?.let {
            registerService("/service/config", it)
        }

        instantiateService("com.telrovik.core.route.service.MainServiceImpl")?.let {
            registerService("/service/main", it)
        }

        instantiateService("com.lib.statistics.StatisticsServiceImpl")?.let {
            registerService("/service/statistics", it)
        }

        instantiateService("com.lib.account.AccountServiceImpl")?.let {
            registerService("/service/account", it)
        }

        instantiateService("com.lib.webbridge.H5ServiceImpl")?.let {
            registerService("/service/web", it)
        }

        instantiateService("com.lib.download.DownloadServiceImpl")?.let {
            registerService("/service/download", it)
        }
    }

    /**
     * Needs a no-argument constructor that newInstance can call. Any Throwable, including a
     * missing class, is printed and turned into null, and the as? cast also gives null for a
     * non-IBaseService, so one absent module does not stop the remaining registrations.
     */
    private fun instantiateService(className: String): IBaseService? {
        return try {
            val clz = Class.forName(className)
            val constructor = clz.getDeclaredConstructor()
            (constructor?.newInstance() as? IBaseService)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The cast to T is unchecked, so a wrong type shows up only where the caller uses the result.
     * Exceptions from the lookup are printed and replaced by MServiceException.
     */
    private fun <T> getService(path: String): T {
        try {
            return registry.getService(path) as T
        } catch (e: Exception) {
            e.printStackTrace()
        }

        throw MServiceException("service not register")
    }

    @JvmStatic
    fun getStatisticsService() = getService<IStatisticsService>("/service/statistics")

    @JvmStatic
    fun getAccountService() = getService<IAccountService>("/service/account")

    @JvmStatic
    fun getDownloadService() = getService<IDownloadService>("/service/download")

    @JvmStatic
    fun getConfigService() = getService<IConfigService>("/service/config")

    @JvmStatic
    fun getH5Service() = getService<IH5Service>("/service/web")

    @JvmStatic
    fun getMainService() = getService<IMainService>("/service/main")


    @JvmStatic
    fun registerService(path: String, p: IBaseService) {
        Log.d("ServicesProvider", "register: $path, ${p.javaClass.name}")
        registry.addService(path, p)
    }

    @JvmStatic
    fun unregisterService(path: String) {
        Log.d("ServicesProvider", "unregister: $path")
        registry.removeService(path)
    }

    @JvmStatic
    fun unregisterAll() {
        Log.d("ServicesProvider", "unregisterAll")
        registry.clear()
    }
}
