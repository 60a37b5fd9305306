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
import java.util.List;
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/** A RecyclerView adapter that inflates one registered row layout per item and binds it. */
public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.SlimViewHolder> {

    private int layout;
    private SlimInjector<Object> injector;
    private List<?> data = new ArrayList<>();

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    /** Every caller registers a single row kind, so the last registration serves all items. */
    @SuppressWarnings("unchecked")
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        this.layout = layoutRes;
        this.injector = (SlimInjector<Object>) injector;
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
    public SlimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlimViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SlimViewHolder holder, int position) {
        injector.onInject(data.get(position), holder.injector);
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
