package app.remote.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import app.model2.Response;
import logging.ImmutableMaps;

/**
 * Model class representing a template configuration with nested categories.
 * The template is composed of named categories, each containing a set of sections.
 */
public final class Template {

    /**
     * Mapping of category names to their corresponding {@link Category} definitions.
     */
    @NonNull
    private final Map<String, Category> sections;

    /**
     * Constructs a new Template instance.
     *
     * @param sections a map of named categories
     */
    public Template(@NonNull Map<String, Category> sections) {
        // The keys are category names and are not checked against each Category's own name.
        this.sections = ImmutableMaps.immutableMap(sections);
    }

    /**
     * Gets the categories defined in this template.
     *
     * @return immutable map of category names to {@link Category} instances
     */
    @NonNull
    public Map<String, Category> getSections() {
        return sections;
    }

    /**
     * Represents an individual section within a category.
     * Contains layout definition, items, and an index.
     */
    public final static class Section {

        /**
         * The name of the section.
         */
        @NonNull
        private final String name;

        /**
         * Index position of the section.
         */
        private final int index;

        /**
         * List of items contained in this section.
         */
        @NonNull
        private final List<Response> items;

        /**
         * The layout definition of this section.
         */
        @NonNull
        private final LayoutDefinition layout;

        /**
         * Constructs a new Section instance.
         *
         * @param name   name of the section
         * @param index  position index
         * @param items  list of items included in this section
         * @param layout layout definition for the section
         */
        public Section(@NonNull String name,
                       int index,
                       @NonNull List<Response> items,
                       @NonNull LayoutDefinition layout) {
            this.name = name;
            // The index is a plain int with no range or uniqueness check. Two sections may share
            // an index, and ordering by it is left to callers.
            this.index = index;
            // The items are wrapped like the other lists, and their order is preserved as given.
            this.items = ImmutableMaps.immutableList(items);
            this.layout = layout;
        }

        /**
         * Gets the layout definition of this section.
         *
         * @return layout configuration
         */
        @NonNull
        public LayoutDefinition getLayout() {
            return layout;
        }

        /**
         * Gets the list of items within this section.
         *
         * @return immutable list of {@link Response} objects
         */
        @NonNull
        public List<Response> getItems() {
            return items;
        }

        /**
         * Gets the index of this section.
         *
         * @return section index
         */
        public int getIndex() {
            // The index is returned as stored; negative values are possible.
            return index;
        }
    }

    /**
     * Represents a category containing multiple sections and tags.
     */
    public final static class Category {

        /**
         * Name of the category.
         */
        @NonNull
        private final String name;

        /**
         * Map of section names to {@link Section} objects within this category.
         */
        @NonNull
        private final Map<String, Section> sections;

        /**
         * List of tags associated with this category.
         */
        @NonNull
        private final List<String> tags;

        /**
         * Constructs a new Category instance.
         *
         * @param name     name of the category
         * @param sections map of sections belonging to the category
         * @param tags     list of tags associated with the category
         */
        public Category(@NonNull String name,
                        @NonNull Map<String, Section> sections,
                        @NonNull List<String> tags) {
            // The name is kept separately from the map key under which the category is stored;
            // nothing keeps the two in sync.
            this.name = name;
            // Both collections are wrapped, so getters return the same wrapped instances each
            // time.
            this.sections = ImmutableMaps.immutableMap(sections);
            this.tags = ImmutableMaps.immutableList(tags);
        }

        /**
         * Gets the map of sections within this category.
         *
         * @return immutable map of section names to {@link Section} objects
         */
        @NonNull
        public Map<String, Section> getSections() {
            return sections;
        }

        /**
         * Gets the list of tags associated with this category.
         *
         * @return immutable list of tag strings
         */
        @NonNull
        public List<String> getTags() {
            return tags;
        }
    }

    /**
     * Defines the layout structure and screens for a section.
     */
    public final static class LayoutDefinition {

        /**
         * Map of screen names to {@link Screen} definitions.
         */
        @NonNull
        private final Map<String, Screen> screens;

        /**
         * Constructs a new LayoutDefinition instance.
         *
         * @param screens map of screens of the layout
         */
        public LayoutDefinition(@NonNull Map<String, Screen> screens) {
            // The keys are screen names and are not cross-checked with Screen.name.
            this.screens = ImmutableMaps.immutableMap(screens);
        }

        /**
         * Gets the screens defined in this layout.
         *
         * @return immutable map of screen names to {@link Screen} objects
         */
        @NonNull
        public Map<String, Screen> getScreens() {
            return screens;
        }

        /**
         * Represents an individual screen within a layout.
         * Contains a set of components and an optional mode.
         */
        public static final class Screen {

            /**
             * Name identifying this screen.
             */
            @NonNull
            private final String name;

            /**
             * Optional mode of the screen.
             */
            @Nullable
            private final ScreenMode mode;

            /**
             * List of components contained within this screen.
             */
            @NonNull
            private final List<Component<?>> components;

            /**
             * Constructs a new Screen instance.
             *
             * @param name       name of the screen
             * @param mode       optional mode setting for the screen
             * @param components list of components of the screen
             */
            public Screen(@NonNull String name,
                          @Nullable ScreenMode mode,
                          @NonNull List<Component<?>> components) {
                this.name = name;
                // A null mode means none was given, which differs from ScreenMode.ERROR.
                this.mode = mode;
                // The component order is preserved, and the list may hold components whose data
                // types differ.
                this.components = ImmutableMaps.immutableList(components);
            }

            /**
             * Gets the mode configuration of this screen.
             *
             * @return the screen mode, or null if undefined
             */
            @Nullable
            public ScreenMode getMode() {
                // Callers must handle both null and ERROR.
                return mode;
            }

            /**
             * Gets the list of components within this screen.
             *
             * @return immutable list of {@link Component} objects
             */
            @NonNull
            public List<Component<?>> getComponents() {
                return components;
            }

            /**
             * Represents a component within a screen.
             *
             * @param <T> type of data associated with the component
             */
            public static class Component<T> {

                /**
                 * The type of this component.
                 */
                @NonNull
                private final ScreenType type;

                /**
                 * The data payload associated with this component.
                 */
                @NonNull
                private final T data;

                /**
                 * Constructs a new Component instance.
                 *
                 * @param type component type
                 * @param data component data
                 */
                public Component(@NonNull ScreenType type, @NonNull T data) {
                    // Nothing ties the type of the data to the ScreenType, so callers must cast
                    // getData() according to getType() themselves.
                    this.type = type;
                    this.data = data;
                }

                /**
                 * Gets the type of this component.
                 *
                 * @return {@link ScreenType} instance
                 */
                @NonNull
                public ScreenType getType() {
                    return type;
                }

                /**
                 * Gets the data payload of this component.
                 *
                 * @return data object typed as {@code T}
                 */
                @NonNull
                public T getData() {
                    return data;
                }
            }
        }

        /**
         * Enum-like class representing screen mode types.
         */
        public final static class ScreenMode {

            /**
             * Primary mode constant.
             */
            public static final ScreenMode PRIMARY = new ScreenMode("a");

            /**
             * Secondary mode constant.
             */
            public static final ScreenMode SECONDARY = new ScreenMode("b");

            /**
             * Error mode representing unsupported or invalid types.
             */
            public static final ScreenMode ERROR = new ScreenMode("error");

            /**
             * Internal string identifier for the mode.
             */
            @NonNull
            private final String value;

            /**
             * Constructs a new ScreenMode with the given value.
             *
             * @param value string identifier
             */
            ScreenMode(@NonNull String value) {
                // The constructor is package-private, so only this package can create modes beyond
                // the constants. Equality is by value, not identity.
                this.value = value;
            }

            /**
             * Compares this ScreenMode to another object for equality.
             * Two ScreenModes are equal if their internal string values match.
             *
             * @param obj other object to compare
             * @return true if equal, false otherwise
             */
            @Override
            public boolean equals(Object obj) {
                // Identity is checked first, which covers the shared constants.
                if (this == obj) {
                    return true;
                }
                // A getClass comparison is used. Because the class is final it behaves like
                // instanceof, and a ScreenMode never equals a ScreenType or ContentType with the
                // same value.
                if (obj == null || getClass() != obj.getClass()) {
                    return false;
                }
                ScreenMode other = (ScreenMode) obj;
                return value.equals(other.value);
            }

            /**
             * Returns hash code based on the string value.
             *
             * @return hash code
             */
            @Override
            public int hashCode() {
                // The hash comes from the value, consistent with equals.
                return value.hashCode();
            }
        }

        /**
         * Enum-like class representing supported component types.
         */
        public final static class ScreenType {

            /**
             * Home type.
             */
            public static final ScreenType HOME = new ScreenType("a");

            /**
             * Detail type.
             */
            public static final ScreenType DETAIL = new ScreenType("b");

            /**
             * Search type.
             */
            public static final ScreenType SEARCH = new ScreenType("c");

            /**
             * Profile type.
             */
            public static final ScreenType PROFILE = new ScreenType("d");

            /**
             * Settings type.
             */
            public static final ScreenType SETTINGS = new ScreenType("e");

            /**
             * List type.
             */
            public static final ScreenType LIST = new ScreenType("f");

            /**
             * Grid type.
             */
            public static final ScreenType GRID = new ScreenType("g");

            /**
             * Banner type.
             */
            public static final ScreenType BANNER = new ScreenType("h");

            /**
             * Error type representing unsupported or invalid types.
             */
            public static final ScreenType ERROR = new ScreenType("error");

            /**
             * Internal string identifier for the type.
             */
            @NonNull
            private final String value;

            /**
             * Constructs a new ScreenType with the given value.
             *
             * @param value string identifier
             */
            ScreenType(@NonNull String value) {
                // The constructor is package-private like ScreenMode's. Values such as "a" are
                // shared with ScreenMode, but the classes never compare equal.
                this.value = value;
            }

            /**
             * Gets the internal string value of this type.
             *
             * @return string identifier
             */
            @NonNull
            public String getValue() {
                return value;
            }

            /**
             * Compares this ScreenType to another object for equality.
             * Two ScreenTypes are equal if their internal string values match.
             *
             * @param obj other object to compare
             * @return true if equal, false otherwise
             */
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null || getClass() != obj.getClass()) {
                    return false;
                }
                ScreenType other = (ScreenType) obj;
                // Equal values mean equal types, so a new ScreenType("f") equals LIST.
                return value.equals(other.value);
            }

            /**
             * Returns hash code based on the string value.
             *
             * @return hash code
             */
            @Override
            public int hashCode() {
                // The hash comes from the value, consistent with equals.
                return value.hashCode();
            }
        }
    }
}
