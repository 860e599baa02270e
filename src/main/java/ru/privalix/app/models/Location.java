/*
 * Holds a location as an id and a name. load fills both from a string-keyed map and returns the
 * same instance for chaining.
 */
package ru.privalix.app.models;

import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

/**
 * Локация
 * <br>
 * Класс предназначен для объекта, содержащего информацию о местоположении
 */
public class Location {
    private Integer id;
    private String name;

    /**
     * Both fields are reassigned on every call, which replaces any values set before.
     */
    public Location load(Map<String, ? extends Object> data) {
        id = Utils.INSTANCE.getIntItem(data, "id");
        name = Utils.getStringItem(data, "name");

        return this;
    }

    public final Integer getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setId(Integer num) {
        id = num;
    }

    public final void setName(String str) {
        name = str;
    }
}
