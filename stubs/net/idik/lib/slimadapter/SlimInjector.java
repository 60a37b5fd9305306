/*
 * Stand-in for SlimAdapter (net.idik.lib.slimadapter), which no registry serves: the members the app
 * calls, written from its callers.
 */
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/** Binds one data item of type T to the views of its row. */
public interface SlimInjector<T> {
    void onInject(T data, IViewInjector<IViewInjector> injector);
}
