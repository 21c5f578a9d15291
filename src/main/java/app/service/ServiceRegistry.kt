/*
 * Holds services in a HashMap keyed by path, one per path. getService returns null for an unknown
 * path, and getAllServices returns a new list, so changing that list leaves the map alone.
 */
package app.service

import com.lib.service.services.IBaseService

class ServiceRegistry {
    private val services: HashMap<String, IBaseService> = HashMap()

    fun getService(path: String): IBaseService? {
        return services[path]
    }

    fun getAllServices(): MutableList<IBaseService> {
        return services.values.toMutableList()
    }

    fun addService(path: String, p: IBaseService) {
        services[path] = p
    }

    fun removeService(path: String) {
        services.remove(path)
    }

    fun clear() = services.clear()
}
