package app.remote.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.model2.Response;
import logging.ImmutableMaps;

/**
 * Model class representing a notice.
 * Contains title, subtitle, tags, date, attachments, and a related catalog.
 */
public final class Notice {

    /**
     * Title text of the notice.
     */
    @Nullable
    private final String title;

    /**
     * Optional subtitle.
     */
    @Nullable
    private final String subtitle;

    /**
     * List of tags associated with the notice.
     */
    @Nullable
    private final List<String> tags;

    /**
     * Additional details represented as a {@link Catalog}.
     */
    @Nullable
    private final Catalog details;

    /**
     * Date of the notice.
     */
    @Nullable
    private final Long date;

    /**
     * List of {@link Response} attachments related to the notice.
     */
    @NonNull
    private final List<Response> attachments;

    /**
     * Constructs a new Notice instance.
     *
     * @param date        date value; may be null
     * @param details     additional detail catalog; may be null
     * @param attachments list of attachment {@link Response} objects; may be null
     * @param title       title of the notice; may be null
     * @param subtitle    subtitle; may be null
     * @param tags        list of tags associated with the notice; may be null
     */
    public Notice(@Nullable Long date,
                  @Nullable Catalog details,
                  @Nullable List<Response> attachments,
                  @Nullable String title,
                  @Nullable String subtitle,
                  @Nullable List<String> tags) {
        // The date is boxed, so null means absent. Unboxing a null date throws
        // NullPointerException.
        this.date = date;
        this.details = details;
        // Attachments are the only list wrapped here, which backs the getter's never-null
        // contract.
        this.attachments = ImmutableMaps.immutableList(attachments);
        this.title = title;
        this.subtitle = subtitle;
        // The tags are stored as given, without wrapping. They may be null, and the caller's list
        // stays mutable through getTags().
        this.tags = tags;
    }

    /**
     * Gets the title of the notice.
     *
     * @return the title string, or null if unspecified
     */
    @Nullable
    public String getTitle() {
        return title;
    }

    /**
     * Gets the subtitle of the notice.
     *
     * @return the subtitle string, or null if unspecified
     */
    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Gets the list of tags associated with the notice.
     *
     * @return list of tags, or null if none
     */
    @Nullable
    public List<String> getTags() {
        return tags;
    }

    /**
     * Gets the additional catalog information of the notice.
     *
     * @return the {@link Catalog} details, or null if unspecified
     */
    @Nullable
    public Catalog getDetails() {
        return details;
    }

    /**
     * Gets the date of the notice.
     *
     * @return the date as a {@link Long}, or null if unspecified
     */
    @Nullable
    public Long getDate() {
        return date;
    }

    /**
     * Gets the list of attachments related to the notice.
     *
     * @return immutable list of {@link Response} attachments; never null
     */
    @NonNull
    public List<Response> getAttachments() {
        return attachments;
    }
}
