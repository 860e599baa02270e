/*
 * A currency as read by load from a server map: id, "gid", abbreviation, name, factor, default
 * flag and template. The server key "gid" is stored in gUID. There is no data method, so nothing
 * here turns a currency back into a map.
 */
package ru.privalix.app.models;

import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

public final class Currency {

    private Integer iD;
    private String gUID;
    private String abbr;
    private String name;
    /**
     * Before load runs, factor is 0.0 and isDefault is false rather than null; load replaces both
     * with whatever Utils returns.
     */
    private Float factor = 0.0f;
    private Boolean isDefault = false;
    private String template;

    public final String getAbbr() {
        return this.abbr;
    }

    public final void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public final Float getFactor() {
        return this.factor;
    }

    public final void setFactor(Float factor) {
        this.factor = factor;
    }

    public final String getGUID() {
        return this.gUID;
    }

    public final void setGUID(String gUID) {
        this.gUID = gUID;
    }

    public final Integer getID() {
        return this.iD;
    }

    public final void setID(Integer iD) {
        this.iD = iD;
    }

    public final Boolean isDefault() {
        return this.isDefault;
    }

    public final void setDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getTemplate() {
        return this.template;
    }

    public final void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Every field is overwritten, including those whose keys are absent. Returns this so calls can
     * be chained.
     */
    public final Currency load(Map<String, ? extends Object> data) {

        Utils u = Utils.INSTANCE;

        this.iD = u.getIntItem(data, "id");
        this.gUID = u.getStringItem(data, "gid");
        this.abbr = u.getStringItem(data, "abbr");
        this.name = u.getStringItem(data, "name");
        this.factor = u.getFloatItem(data, "factor");
        this.template = u.getStringItem(data, "template");
        this.isDefault = u.getBooleanItem(data, "is_default");

        return this;
    }
}
