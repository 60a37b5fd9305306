/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

import java.util.ArrayList;

/** A to-many link field: a plain list; the store copies it when storing or detaching its owner. */
public class RealmList<E> extends ArrayList<E> {
}
