/*
 * Two play modes whose toString returns the lowercase text "global" or "local".
 */
package ru.privalix.app.helpers.utils;

public enum PlayType {
    PLAY_GLOBAL() {
        @Override
        public String toString() {
            return "global";
        }
    },
    PLAY_LOCAL() {
        @Override
        public String toString() {
            return "local";
        }
    };

    PlayType() {}

    /**
     * Abstract, so each constant must supply its own text.
     */
    @Override
    abstract public String toString();
}
