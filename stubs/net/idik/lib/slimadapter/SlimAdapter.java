/*
 * Stand-in for SlimAdapter (net.idik.lib.slimadapter), which no registry serves: the members the app
 * calls, written from its callers.
 */
package net.idik.lib.slimadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/** A RecyclerView adapter that inflates the registered row layout of each item and binds it. */
public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.SlimViewHolder> {

    private final List<Integer> layouts = new ArrayList<>();
    private final List<SlimInjector<Object>> injectors = new ArrayList<>();
    /** The registration that took items of a class, learned when the first one was bound. */
    private final Map<Class<?>, Integer> taken = new HashMap<>();
    private List<?> data = new ArrayList<>();

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    /**
     * Registers a row kind for items of type T. Kotlin lambdas carry no generic type at run time, so
     * an item goes to the newest registration whose injector accepts its class.
     */
    @SuppressWarnings("unchecked")
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        layouts.add(layoutRes);
        injectors.add((SlimInjector<Object>) injector);
        return this;
    }

    public SlimAdapter updateData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
        return this;
    }

    public List<?> getData() {
        return data;
    }

    @Override
    public int getItemViewType(int position) {
        // Until an item's class has been bound once, the newest registration's layout is used even
        // if an older injector takes the item, whereas SlimAdapter picks the layout registered for
        // that class.
        Integer index = taken.get(data.get(position).getClass());
        return index != null ? index : injectors.size() - 1;
    }

    @Override
    public SlimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlimViewHolder(LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(SlimViewHolder holder, int position) {
        Object item = data.get(position);
        Integer known = taken.get(item.getClass());
        if (known != null) {
            injectors.get(known).onInject(item, holder.injector);
            return;
        }
        ClassCastException refused = null;
        for (int i = injectors.size() - 1; i >= 0; i--) {
            try {
                injectors.get(i).onInject(item, holder.injector);
                taken.put(item.getClass(), i);
                return;
            } catch (ClassCastException e) {
                refused = e;
            }
        }
        throw refused;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class SlimViewHolder extends RecyclerView.ViewHolder {
        @SuppressWarnings("rawtypes")
        final IViewInjector<IViewInjector> injector;

        @SuppressWarnings({"rawtypes", "unchecked"})
        SlimViewHolder(View itemView) {
            super(itemView);
            injector = (IViewInjector) new DefaultViewInjector(itemView);
        }
    }
}
