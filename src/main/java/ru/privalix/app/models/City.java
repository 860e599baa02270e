/*
 * A city location built on Location. load first lets Location read its shared fields, then adds
 * the city's own code, the country and region codes, the region id, coordinates, priority and sort
 * value. The numeric fields are primitives, so a fresh City holds 0 for each until load or a
 * setter runs.
 */
package ru.privalix.app.models;

import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

public final class City extends Location {

    private String code;
    private int regionId;

    private String regionCode;
    private String countryCode;

    private float latitude;
    private float longitude;

    private int priority;
    private int sorted;

    /**
     * Location's fields are read before the city's own, and the return type is narrowed to City so
     * callers can chain without a cast.
     */
    @Override
    public City load(Map<String, ? extends Object> data) {

        super.load(data);

        this.code = Utils.getStringItem(data, "code");
        this.countryCode = Utils.getStringItem(data, "country_code");
        this.regionCode = Utils.getStringItem(data, "region_code");

        // The region's id is read from "id_region"; the key "id" is left to Location.
        this.regionId = Utils.INSTANCE.getIntItem(data, "id_region");

        // Latitude and longitude are stored as float, so values keep only float precision.
        this.latitude = Utils.INSTANCE.getFloatItem(data, "latitude");
        this.longitude = Utils.INSTANCE.getFloatItem(data, "longitude");

        this.priority = Utils.INSTANCE.getIntItem(data, "priority");
        this.sorted = Utils.INSTANCE.getIntItem(data, "sorted");

        return this;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCountryCode() {
        return this.countryCode;
    }

    public final void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public final float getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public final float getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final String getRegionCode() {
        return this.regionCode;
    }

    public final void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public final int getRegionId() {
        return this.regionId;
    }

    public final void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public final int getSorted() {
        return this.sorted;
    }

    public final void setSorted(int sorted) {
        this.sorted = sorted;
    }

}
