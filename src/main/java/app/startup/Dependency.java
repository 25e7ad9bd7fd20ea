/*
 * Gives each dependency a one-shot lifecycle: resolve stores the context, runs create once and
 * records success or failure, so later calls return the saved outcome. Subclasses override create
 * and read the context through getContext.
 */
package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

import logging.Logger2;

public abstract class Dependency {

    private int state = 0;
    private Context context;

    @NonNull
    protected Context getContext() {
        return context;
    }

    public int getState() {
        return state;
    }

    public void release() {

    }

    /**
     * Re-entry while in progress means create led back to this same object, so it logs and fails.
     */
    public final boolean resolve(@NonNull Context context) {
        // 3 = created, 2 = failed, 1 = in progress
        if (state == 3) {
            return true;
        }
        if (state == 2) {
            return false;
        }
        if (state == 1) {
            Logger2.log("There is a circular dependency happened when init %s", getClass().getSimpleName());
            return false;
        }
        // Set before create runs, so a nested resolve on this object sees the in-progress state.
        state = 1;
        this.context = context;
        boolean flag = create();
        state = flag ? 3 : 2;
        return flag;
    }

    public boolean create() {
        return true;
    }
}
