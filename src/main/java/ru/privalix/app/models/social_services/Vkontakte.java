/*
 * Social service subclass identified by the constant gid "vkontakte", with a nested Companion
 * holder and an appSecret field exposed through a getter.
 */
package ru.privalix.app.models.social_services;

import ru.privalix.app.models.SocialService;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Vkontakte extends SocialService {
    public static final Companion Companion;
    public static final String gid = "vkontakte";
    private String appSecret;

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

    public final String getAppSecret() {
        return this.appSecret;
    }
}
