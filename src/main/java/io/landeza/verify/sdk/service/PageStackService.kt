package io.landeza.verify.sdk.service

import android.app.Activity

/**
 * The SDK's open pages, so that a new transaction can close the ones still open.
 */
class PageStackService private constructor() {

    companion object {
        @Volatile
        private var instance: PageStackService? = null

        fun getInstance(): PageStackService {
            // Double-checked locking. @Volatile makes the published instance visible to other
            // threads.
            return instance ?: synchronized(this) {
                instance ?: PageStackService().also { instance = it }
            }
        }
    }

    private val pages = mutableListOf<Activity>()

    /**
     * This is a copy, so callers can iterate it while pages are added or removed.
     */
    val ids: List<Activity>
        get() = synchronized(pages) { pages.toList() }

    fun addToStack(activity: Activity) {
        synchronized(pages) { pages.add(activity) }
    }

    /** Leaves the stack and finishes the page. */
    fun removeFromStack(activity: Activity) {
        synchronized(pages) { pages.remove(activity) }
        // finish is posted to the page's UI thread after the lock is released.
        activity.runOnUiThread { activity.finish() }
    }

    fun clearAll() {
        // This only drops the references; it finishes no page.
        synchronized(pages) { pages.clear() }
    }
}
