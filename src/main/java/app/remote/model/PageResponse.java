package app.remote.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.model2.Response;
import logging.ImmutableMaps;

/**
 * Model class representing page data.
 * Contains page number, title, slug, size configuration, content blocks, tags, template info, and related links.
 */
public final class PageResponse {

    /**
     * Current page number.
     */
    @Nullable
    private final Integer page;

    /**
     * Title of the page.
     */
    @Nullable
    private final String title;

    /**
     * Size configuration.
     */
    @Nullable
    private final SizeConfig sizeConfig;

    /**
     * List of content blocks contained within the page.
     */
    @Nullable
    private final ContentBlockList blockList;

    /**
     * Slug identifier for the page.
     */
    @Nullable
    private final String slug;

    /**
     * Template information of the page.
     */
    @Nullable
    private final Template template;

    /**
     * List of tags associated with the page.
     */
    @NonNull
    private final List<String> tags;

    /**
     * List of related links associated with the page.
     */
    @NonNull
    private final List<Response> links;

    /**
     * Constructs a new PageResponse instance.
     *
     * @param page       current page number; may be null
     * @param title      title of the page; may be null
     * @param slug       slug identifier; may be null
     * @param sizeConfig size configuration; may be null
     * @param blockList  list of content blocks; may be null
     * @param tags       list of tags associated with the page; must not be null
     * @param template   page template configuration; may be null
     * @param links      list of related links; must not be null
     */
    public PageResponse(@Nullable Integer page,
                        @Nullable String title,
                        @Nullable String slug,
                        @Nullable SizeConfig sizeConfig,
                        @Nullable ContentBlockList blockList,
                        @NonNull List<String> tags,
                        @Nullable Template template,
                        @NonNull List<Response> links) {
        // The page is boxed, so null means unspecified and stays distinct from page 0.
        this.page = page;
        this.title = title;
        this.slug = slug;
        this.sizeConfig = sizeConfig;
        this.blockList = blockList;
        // Only tags and links are wrapped. The other arguments are kept as passed, and the block
        // list's inner list is not wrapped.
        this.tags = ImmutableMaps.immutableList(tags);
        this.template = template;
        // Links are stored in the order given; no deduplication happens.
        this.links = ImmutableMaps.immutableList(links);
    }

    /**
     * Gets the current page number.
     *
     * @return page number, or null if not specified
     */
    @Nullable
    public Integer getPage() {
        // Unboxing a null result into an int throws NullPointerException, so callers must check
        // for null first.
        return page;
    }

    /**
     * Gets the list of tags associated with the page.
     *
     * @return immutable list of tags
     */
    @NonNull
    public List<String> getTags() {
        return tags;
    }

    /**
     * Gets the title of the page.
     *
     * @return page title, or null if not specified
     */
    @Nullable
    public String getTitle() {
        return title;
    }

    /**
     * Gets the size configuration for the page.
     *
     * @return size configuration, or null if not specified
     */
    @Nullable
    public SizeConfig getSizeConfig() {
        return sizeConfig;
    }

    /**
     * Gets the list of content blocks within the page.
     *
     * @return content block list, or null if not specified
     */
    @Nullable
    public ContentBlockList getBlockList() {
        return blockList;
    }

    /**
     * Gets the slug identifier for the page.
     *
     * @return slug string, or null if not specified
     */
    @Nullable
    public String getSlug() {
        return slug;
    }

    /**
     * Gets the template configuration of the page.
     *
     * @return template configuration, or null if not specified
     */
    @Nullable
    public Template getTemplate() {
        return template;
    }

    /**
     * Gets the list of related links associated with the page.
     *
     * @return immutable list of {@link Response} links
     */
    @NonNull
    public List<Response> getLinks() {
        return links;
    }
}
