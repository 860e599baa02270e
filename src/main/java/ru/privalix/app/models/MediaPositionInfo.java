/*
 * Reads nothing from the map: load only rejects a null map and returns the same instance.
 */
package ru.privalix.app.models;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MediaPositionInfo {
    public MediaPositionInfo load(Map<String, ?> data) {
        Intrinsics.checkNotNullParameter(data, "data");

        return this;
    }
}
