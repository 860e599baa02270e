/*
 * Fills a User from a nearby-user map. The id comes from "gid", the name from "info", and the
 * coordinates and location from their keys. The logo is stored as the "big" icon only when it is
 * not empty.
 */
package ru.privalix.app.models;

import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.Intrinsics;

public final class NearestUser extends User {
    @Override
    public NearestUser load(Map<String, ?> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        Utils utils = Utils.INSTANCE;
        setId(utils.getIntItem(data, "gid"));
        setName(Utils.getStringItem(data, "info"));
        setLatitude(utils.getDoubleItem(data, "lat"));
        setLongitude(utils.getDoubleItem(data, "lon"));
        setLocation(Utils.getStringItem(data, "location"));
        String logo = Utils.getStringItem(data, "logo");
        if (!logo.isEmpty()) setIcon("big", logo);
        return this;
    }
}
