package ru.privalix.app.models;

import java.util.Date;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

/**
 * Подмигивание
 * <br>
 * One entry of /winks/index: who winked, the wink type ("replied" is highlighted) and when. The
 * sender's user data comes separately in the entry's "from" map.
 */
public final class Wink
{
    private Integer id;
    private Integer fromId;
    private String type;
    private Date created;

    public final Wink load(Map<String, ? extends Object> data)
    {
        id = Utils.INSTANCE.getIntItem(data, "id");
        // The sender's id comes from "id_from"; the sender's user data is in the "from" map.
        fromId = Utils.INSTANCE.getIntItem(data, "id_from");
        type = Utils.getStringItem(data, "type");
        // Null when absent or not in the server's date pattern.
        created = Utils.INSTANCE.getDateItem(data, "date_created");

        return this;
    }

    public final Integer getId() {
        return id;
    }

    public final Integer getFromId() {
        return fromId;
    }

    public final String getType() {
        return type;
    }

    public final Date getCreated() {
        return created;
    }
}
