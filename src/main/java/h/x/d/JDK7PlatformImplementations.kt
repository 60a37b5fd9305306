/*
 * Makes attaching a suppressed exception to its cause do nothing, leaving the cause unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package h.x.d

/**
 * Ignores suppression exceptions.
 */
open class JDK7PlatformImplementations : kotlin.internal.PlatformImplementations() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {}
}
