/*
 * Pairs a numeric reason id, parsed from a string, with its display name.
 */
package ru.privalix.app.models;

import ru.privalix.app.helpers.utils.Convert;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * @property id Int
 * @property name String
 *
 * @method load(id: String, value: String): SpamReason
 */
public final class SpamReason {

    private Integer id;
    private String name;

    /**
     * Parses id with Convert.intValue, stores value as the name and returns this for chaining.
     * Both arguments must be non-null, or the Kotlin check throws before any field changes.
     */
    public final SpamReason load(String id, String value) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(value, "value");

        this.id = Convert.intValue(id);
        name = value;

        return this;
    }

    public final Integer getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setId(Integer i) {
        id = i;
    }

    public final void setName(String str) {
        name = str;
    }
}
