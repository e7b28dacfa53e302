/*
 * Maps Long handles to objects so they can be referred to by number. Handles come from an atomic
 * counter and entries live in a concurrent map, so several threads may insert, get and remove.
 */
package io.landeza.verify.sdk

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

internal class UniffiHandleMap<T: Any> {
    private val map = ConcurrentHashMap<Long, T>()
    private val counter = AtomicLong(0)

    val size: Int
        get() = map.size

    fun insert(obj: T): Long {
        // getAndAdd returns the previous count, so handles start at 0 and go 0, 1, 2 as objects
        // are inserted.
        val handle = counter.getAndAdd(1)
        map[handle] = obj
        return handle
    }

    fun get(handle: Long): T {
        // An unknown or already removed handle throws InternalException instead of returning null.
        return map.get(handle) ?: throw InternalException("UniffiHandleMap.get: Invalid handle")
    }

    fun remove(handle: Long): T {
        return map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")
    }
}
