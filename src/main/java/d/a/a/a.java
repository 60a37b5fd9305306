package d.a.a;

import java.util.Set;

abstract class a extends d.a.a.p.a {
    abstract Set<Class<?>> b();
    /**
     * Returns null here; subclasses override it to supply a value.
     */
    d.a.a.o.l_2.b_2 c() { return null;  }
}
