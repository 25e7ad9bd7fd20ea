/*
 * A dependency with a tag and a shutdown hook. attachTag sets the tag before resolve, so create
 * can read it through getTag.
 */
package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class Module extends Dependency {

    private Tag tag;

    @NonNull
    protected Tag getTag() {
        return tag;
    }

    public final boolean attachTag(@NonNull Context context, @NonNull Tag tag) {
        this.tag = tag;
        return super.resolve(context);
    }

    public abstract void shutdown();
}
