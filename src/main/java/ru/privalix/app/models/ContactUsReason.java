/*
 * One reason a user can pick when contacting support: an id and a name. load reads both from "id"
 * and "name", and data writes them back under the same keys as strings, omitting null ones.
 */
package ru.privalix.app.models;

import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

public final class ContactUsReason {
    private Integer id;
    private String name;


    public final Integer getId() {
        return this.id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Example: id 3 and name null give {"id":"3"}.
     */
    public final HashMap<String, String> data() {
        HashMap<String, String> map = new HashMap<>();
        Integer id = this.id;
        if (id != null) {
            map.put("id", String.valueOf(id));
        }
        if (this.name != null) {
            String name = this.name;
            map.put("name", name);
        }
        return map;
    }

    public final ContactUsReason load(Map<String, ? extends Object> data) {

        Utils u = Utils.INSTANCE;

        this.id = u.getIntItem(data, "id");
        this.name = u.getStringItem(data, "name");

        return this;
    }
}
