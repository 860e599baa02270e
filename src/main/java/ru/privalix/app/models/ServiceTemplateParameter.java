/*
 * One named, typed parameter of a service template, holding its value as an untyped Object whose
 * kind is announced by type.
 */
package ru.privalix.app.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 *
 * @property gid String
 * @property name String
 * @property type ServiceTemplateParameter.Type
 * @property value Any
 */
public final class ServiceTemplateParameter {

    /**
     * The constant names mirror Java's Integer and String types and tell readers of value which
     * cast applies, but nothing here checks that value matches.
     */
    public enum Type {
        Integer,String;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Type> getEntries() {
            return $ENTRIES;
        }
    }

    private String gid = "";
    private String name = "";
    /**
     * gid and name start empty and type starts as Integer, so these getters return null only after
     * a setter stores null.
     */
    private Type type = Type.Integer;
    private Object value;

    public final String getGid() {
        return gid;
    }

    public final String getName() {
        return name;
    }

    public final Type getType() {
        return type;
    }

    public final Object getValue() {
        return value;
    }

    public final void setGid(String str) {
        gid = str;
    }

    public final void setName(String str) {
        name = str;
    }

    public final void setType(Type type) {
        this.type = type;
    }

    public final void setValue(Object obj) {
        value = obj;
    }
}
