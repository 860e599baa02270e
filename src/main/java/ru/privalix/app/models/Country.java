/*
 * A country location built on Location. load runs Location's load, then sets the id and name again
 * through setters, reading "id" and "name", and adds the country code.
 */
package ru.privalix.app.models;

import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

public final class Country extends Location {

    private String code;

    @Override
    public Country load(Map<String, ? extends Object> data) {

        super.load(data);

        setId(Utils.INSTANCE.getIntItem(data, "id"));
        this.code = Utils.getStringItem(data, "code");
        setName(Utils.getStringItem(data, "name"));

        return this;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

}
