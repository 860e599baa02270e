/*
 * Extends Location with region fields parsed from a server map: a code, the owning country code, a
 * priority and a sort value.
 */
package ru.privalix.app.models;

import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * @property code String
 * @property countryCode String
 * @property priority Int
 * @property sorted Int
 */
public final class Region extends Location {

    private String code;
    private String countryCode;
    private Integer priority;
    /**
     * Starts at 0, but load always replaces this default with whatever getIntItem returns for the
     * sorted key.
     */
    private Integer sorted = 0;

    public Region() {
        super();
     }

    @Override
    public Region load(Map<String,?> data) {
        Intrinsics.checkNotNullParameter(data, "data");

        // Location parses its own fields from the same map before the region keys are read. The
        // override returns this typed as Region, so chained callers keep the subclass.
        super.load(data);
        this.countryCode = Utils.getStringItem(data, "country_code");
        this.code = Utils.getStringItem(data, "code");
        this.priority = Utils.INSTANCE.getIntItem(data,"priority");
        this.sorted = Utils.INSTANCE.getIntItem(data,"sorted");

        return this;
     }

    public final String getCode() {
        return code;
    }

    public final String getCountryCode() {
        return countryCode;
    }

    public final Integer getPriority() {
        return priority;
    }

    public final Integer getSorted() {
        return sorted;
    }

    public final void setCode(String str) {
        code = str;
    }

    public final void setCountryCode(String str) {
        countryCode = str;
    }

    public final void setPriority(Integer integer) {
        priority = integer;
    }

    public final void setSorted(Integer integer) {
        sorted = integer;
    }
}
