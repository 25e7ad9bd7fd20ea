/*
 * An abstract dependency that hands out one non-null PageResponse and leaves its source to a
 * subclass.
 */
package model;

import androidx.annotation.NonNull;

import app.remote.model.PageResponse;
import app.startup.BaseDependency;

public abstract class BundledConfig extends BaseDependency {
    @NonNull
    public abstract PageResponse getPageResponse();
}
