/*
 * Stand-in for SlimAdapter (net.idik.lib.slimadapter), which no registry serves: the members the app
 * calls, written from its callers.
 */
package net.idik.lib.slimadapter.viewinjector;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Fluent setters on the views of one row, looked up by id. */
public interface IViewInjector<VI extends IViewInjector> {

    interface Action<V extends View> {
        void action(V view);
    }

    <V extends View> V findViewById(int id);

    VI text(int id, CharSequence text);

    VI image(int id, int res);

    VI image(int id, Drawable drawable);

    VI visibility(int id, int visibility);

    VI clicked(int id, View.OnClickListener listener);

    VI longClicked(int id, View.OnLongClickListener listener);

    <V extends View> VI with(int id, Action<V> action);
}
