package h.z

import h.b0.c_2
import kotlin.jvm.internal.d_2

/** Returns the Java class of this class, with primitive types replaced by their wrapper classes. */
@Suppress("UNCHECKED_CAST")
val <T> c_2<T>.javaObjectType: Class<T>
    @JvmName("a") get() {
        val thisJClass = (this as d_2).a() as Class<T>
        // Non-primitive classes are returned unchanged.
        if (!thisJClass.isPrimitive) return thisJClass

        // Primitives are matched by Java name and mapped to their boxed wrapper; void maps to
        // Void, and any other name falls back to the class itself.
        return when (thisJClass.name) {
            "double" -> java.lang.Double::class.java
            "float" -> java.lang.Float::class.java
            "int" -> Integer::class.java
            "long" -> java.lang.Long::class.java
            "short" -> java.lang.Short::class.java
            "byte" -> java.lang.Byte::class.java
            "boolean" -> java.lang.Boolean::class.java
            "char" -> Character::class.java
            "void" -> java.lang.Void::class.java
            else -> thisJClass
        } as Class<T>
    }
