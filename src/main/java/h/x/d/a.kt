package h.x.d

/**
 * Ignores suppression exceptions.
 */
open class a : h.x.a() {
    /**
     * Empty body, so the second exception is dropped instead of being attached to cause.
     */
    override fun a(cause: Throwable, exception: Throwable) {}
}
