package com.obvizo.v2.data;

/**
 * The kinds that the settings name in lower case ("plain", "circle", "linear", ...). Settings
 * reads a missing or unknown value as the first constant of its enum.
 */
public final class SettingsConstants {

    private SettingsConstants() {
    }

    /** separatorType of a section: a line between cells or none. */
    public enum SeparatorType {
        PLAIN, NONE
    }

    /** navbar.type: the overlay CommonNavbar draws above the background. */
    public enum NavbarType {
        PLAIN, LINEAR, RADIAL, APPLE
    }

    /** categories.template: how the subsections are shown. */
    public enum CategoryTemplate {
        LIST, CIRCLE
    }

    /** Shape of the thumbnails of the article cells. */
    public enum ThumbFormat {
        SQUARE, WIDE
    }

    /** Side of the thumbnails of the article cells. */
    public enum ThumbPosition {
        LEFT, RIGHT
    }
}
