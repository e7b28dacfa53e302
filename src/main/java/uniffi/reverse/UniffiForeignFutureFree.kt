/*
 * Native callback that takes only a Long handle, with no result or status.
 */
package uniffi.reverse

import com.sun.jna.Callback

internal interface UniffiForeignFutureFree : Callback {
    fun callback(`handle`: Long)
}
