/*
 * Social service subclass identified by the constant gid "facebook", with a nested Companion
 * holder and no instance state of its own.
 */
package ru.privalix.app.models.social_services;

import ru.privalix.app.models.SocialService;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Facebook extends SocialService {
    public static final Companion Companion;
    public static final String gid = "facebook";

    public static final class Companion {
        private Companion() {
        }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
    static {
        // The single Companion is created once at class initialization; its public constructor
        // ignores the marker argument.
        Companion = new Companion(null);
    }
}
