package io.landeza.verify.sdk

/**
 * Implementers release their resources in destroy.
 */
interface Disposable {
    fun destroy()

    companion object {
        /**
         * Calls [Disposable.destroy] on any instances of [Disposable] provided in [args].
         *
         * @param args Objects that should be checked if they're instances of [Disposable].
         */
        fun destroy(vararg args: Any?) = args.filterIsInstance<Disposable>().forEach { it.destroy() }
    }
}
