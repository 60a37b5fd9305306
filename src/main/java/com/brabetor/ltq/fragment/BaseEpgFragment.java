/*
 * Base for EPG fragments: it drops focus on back press without consuming the press, exposes its
 * parent as a HostFragment, and empties its view cache once the view is destroyed.
 */
package com.brabetor.ltq.fragment;

import android.view.View;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public abstract class BaseEpgFragment extends BaseFragment {

    @Override
    public boolean handleBackPressed() {
        View view = this.getView();
        // Both branches return false, so the press is never reported as handled; focus is cleared
        // only when a view exists.
        if (view == null) {
            return false;
        } else {
            view.clearFocus();
            return false;
        }
    }

    @Nullable
    public final HostFragment getHostFragment() {
        // The cast throws ClassCastException if getParentFragment() returns a non-HostFragment value.
        return (HostFragment)this.getParentFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void clearViewCache() {
        // viewCache may be null, so it is cleared only when set.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    private HashMap viewCache;
}
