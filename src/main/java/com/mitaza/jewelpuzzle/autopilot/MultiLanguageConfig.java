/*
 * Maps a JSON object with text, sound and a nested graphics object onto fields through Gson. Each
 * SerializedName annotation binds a field to its JSON key, so renaming a field leaves the mapping
 * intact. Keys missing from the JSON leave the matching field null.
 */
package com.mitaza.jewelpuzzle.autopilot;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Entity class for the multi language config.
 */
public class MultiLanguageConfig {

    @SerializedName("text")
    private String text;
    @SerializedName("sound")
    private String sound;
    @SerializedName("graphics")
    private GraphicsDTO graphics;

    /**
     * Builds a new Gson on every call, and malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static MultiLanguageConfig objectFromData(String str) {
        return new Gson().fromJson(str, MultiLanguageConfig.class);
    }

    public GraphicsDTO getGraphics() {
        return graphics;
    }

    public String getSound() {
        return sound;
    }

    public String getText() {
        return text;
    }

    public void setGraphics(GraphicsDTO graphics) {
        this.graphics = graphics;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Nested graphics object holding general and special strings. Its own objectFromData parses it
     * from a standalone JSON string.
     */
    public static class GraphicsDTO {
        @SerializedName("general")
        private String general;
        @SerializedName("special")
        private String special;

        public static GraphicsDTO objectFromData(String str) {
            return new Gson().fromJson(str, GraphicsDTO.class);
        }

        public String getGeneral() {
            return general;
        }

        public String getSpecial() {
            return special;
        }

        public void setGeneral(String general) {
            this.general = general;
        }

        public void setSpecial(String special) {
            this.special = special;
        }
    }
}
