/*
 * Stand-in for SlimAdapter's diff helper (net.idik.lib.slimadapter.diff), which no registry serves:
 * the callback type BaseFragment implements, written from that caller.
 */
package net.idik.lib.slimadapter.diff;

/** Holds the callback that tells whether two list items are the same item and have the same contents. */
public final class SlimDiffUtil {
    private SlimDiffUtil() {}

    public interface Callback {
        boolean areItemsTheSame(Object oldItem, Object newItem);

        boolean areContentsTheSame(Object oldItem, Object newItem);
    }
}
