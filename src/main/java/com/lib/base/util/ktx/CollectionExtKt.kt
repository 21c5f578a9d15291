package com.lib.base.util.ktx

/*
 *   extension-functions for Collection with null acceptable
 *   list/array.size 精简为 list.sizeOrZero / array.lengthOrZero
 */

fun <T> List<T>?.sizeOrZero(): Int = if (this.isNullOrEmpty()) 0 else this.size

/**
 * Null and empty both give 0, so callers need no null check before reading the length.
 */
fun <T> Array<out T>?.lengthOrZero(): Int = if (this.isNullOrEmpty()) 0 else this.size

// Removes the element at [index] only when the list is not empty and the index is in range
fun <T> MutableList<T>?.removeAtSafely(index: Int) {
    // Out-of-range or negative indices are ignored instead of throwing, so callers may pass
    // unchecked positions.
    if (this.isNullOrEmpty() || index < 0 || index >= this.size) {
        return
    }
    this.removeAt(index)
}

fun <T> MutableList<T>?.removeRange(from: Int, to: Int) {
    if ((this.isNullOrEmpty() || from < 0) && (to < 0 || from > to)) {
        return
    }
    // Removed from the end so that the indices still to be removed do not shift
    for (i in (from until to).reversed()) {
        // Each removal goes through removeAtSafely, so indices past the end are skipped one by
        // one.
        this.removeAtSafely(i)
    }
}

fun <T> Array<out T>?.getArrayOrNull(position: Int): T? {
    return if (this.isNullOrEmpty() || position < 0 || position >= this.size) null else this[position]
}

/**
 * Returns the first element less than [reference], or [def] if no such element is found.
 */
inline fun IntArray?.findFirstLessThan(reference: Int, def: Int): Int {
    if (this == null || this.isEmpty()) return def
    // Returns the first match in array order, not necessarily the largest value below
    // reference.
    for (element in this.asIterable()) if (element < reference) return element
    return def
}

/**
 * Returns the first element less than [reference], or `null` if no such element is found.
 */
inline fun IntArray?.findFirstLessThanOrNull(reference: Int): Int? {
    if (this == null || this.isEmpty()) return null
    for (element in this.asIterable()) if (element < reference) return element
    return null
}

/**
 * Null, empty and out-of-range positions all give null, the same as a stored null element.
 */
fun <T> List<T>?.getOrNull(position: Int): T? {
    if (this.isNullOrEmpty() || position < 0 || position >= this.size) {
        return null
    }
    return this[position]
}

/**
 * def is returned for a null or empty list and for any position outside 0 until size.
 */
inline fun <reified T : Any> List<T>?.getOrElse(position: Int, def: T): T = if (this.isNullOrEmpty() || position < 0 || position >= this.size) def else this[position]

/**
 * def is used only when the map is null or empty; a non-empty map without the key gives null.
 */
fun <K : Any, T : Any> Map<K, T>?.getOrDefaultIfEmpty(key: K, def: T): T? = if (this.isNullOrEmpty()) def else this[key]

fun <T> MutableList<T>?.addAllIfNotEmpty(collection: Collection<T>?) {
    // Nothing is added when the target is null or when the source is null or empty.
    if (this != null && !collection.isNullOrEmpty()) {
        this.addAll(collection)
    }
}
