/*
 * Maps a Kotlin class to the Java class used for boxed values: primitive types become their
 * wrapper classes, and anything else passes through.
 */
package h.z

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/** Returns the Java class of this class, with primitive types replaced by their wrapper classes. */
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // The cast fails with ClassCastException for a KClass not backed by
        // ClassBasedDeclarationContainer.
        val thisJClass = (this as ClassBasedDeclarationContainer).jClass as Class<T>
        if (!thisJClass.isPrimitive) return thisJClass

        // Matched by primitive name, so Int::class gives "int" and then Integer.
        return when (thisJClass.name) {
            "double" -> Class.forName("java.lang.Double")
            "float" -> Class.forName("java.lang.Float")
            "int" -> Integer::class.java
            "long" -> Class.forName("java.lang.Long")
            "short" -> Class.forName("java.lang.Short")
            "byte" -> Class.forName("java.lang.Byte")
            "boolean" -> Class.forName("java.lang.Boolean")
            "char" -> Character::class.java
            "void" -> Class.forName("java.lang.Void")
            else -> thisJClass
        } as Class<T>
    }
