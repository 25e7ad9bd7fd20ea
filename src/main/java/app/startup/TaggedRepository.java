/*
 * A repository that keeps a tag: attachWithTag stores the tag and then runs init, and subclasses
 * implement prepare.
 */
package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class TaggedRepository<K, D extends Keyed<K>> extends Repository<K, D> {

    private Tag tag;

    @NonNull
    public Tag getTag() {
        return tag;
    }

    public abstract void prepare();

    public final boolean attachWithTag(@NonNull Context context, @NonNull Tag tag) {
        this.tag = tag;
        return super.init(context);
    }
}
