/*
 * Base model for an editable profile field. It holds identifiers (field, gid, name, type) and a
 * raw value, and each subclass overrides getCodeValue and getStringValue to derive a code value
 * and a display string from that value.
 */
package ru.privalix.app.models.fieldeditor;

public class BaseField {
    private String field;
    private String gid;
    private String name;
    private String type;
    /**
     * Starts as an empty string rather than null, so a fresh field reports a non-null value until
     * setValue replaces it.
     */
    private Object value = "";

    /**
     * The base class returns empty strings for both this and getStringValue; each type subclass
     * overrides them.
     */
    public Object getCodeValue() {
        return "";
    }

    public final String getField() {
        return this.field;
    }

    public final String getGid() {
        return this.gid;
    }

    public final String getName() {
        return this.name;
    }

    public String getStringValue() {
        return "";
    }

    public final String getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    public final void setField(String field) {
        this.field = field;
    }

    public final void setGid(String gid) {
        this.gid = gid;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
