/*
 * Holds one paid service and moves it between a string-keyed map and typed fields. load reassigns
 * all eight fields from the map through the Utils helpers and returns the same instance, so it can
 * be chained after the constructor. data writes the fields back out under the same snake_case keys
 * that load reads, with every value turned into a string. Getters and setters give direct access
 * and check nothing.
 */
package ru.privalix.app.models;

import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

/**
 * Объект покупки
 * <br>
 * Объект, содержащий информацию о платной услуге
 */

public final class InApp
{
    private String groupPeriodId;
    private Integer id;
    private String model;
    private String name;
    private Float price;
    private String serviceGid;
    private String sku;
    private String type;

    /**
     * Builds a new map on each call. A null field is left out rather than written as an empty
     * value, so the result holds from zero to eight entries.
     */
    public final HashMap<String, String> data()
    {
        HashMap<String, String> data = new HashMap<>();

        if (id != null) {
            data.put("id", String.valueOf(id));
        }
        if (sku != null) {
            data.put("sku", sku);
        }
        if (name != null) {
            data.put("name", name);
        }
        if (groupPeriodId != null) {
            data.put("group_period_id", groupPeriodId);
        }
        if (serviceGid != null) {
            data.put("service_gid", serviceGid);
        }
        if (price != null) {
            // String.valueOf on a Float gives its Java text form, so 99f becomes "99.0" and not
            // "99".
            data.put("price", String.valueOf(price));
        }
        if (type != null) {
            data.put("type", type);
        }
        if (model != null) {
            data.put("model", model);
        }

        return data;
    }

    /**
     * Each field is overwritten with whatever the helper returns for its key, so values set
     * earlier through the setters do not survive a load.
     */
    public final InApp load(Map<String, ? extends Object> data)
    {
        // The numeric fields, id and price, go through the Utils.INSTANCE helpers, and the text
        // fields use the static getStringItem.
        id = Utils.INSTANCE.getIntItem(data, "id");
        sku = Utils.getStringItem(data, "sku");
        name = Utils.getStringItem(data, "name");
        groupPeriodId = Utils.getStringItem(data, "group_period_id");
        serviceGid = Utils.getStringItem(data, "service_gid");
        price = Utils.INSTANCE.getFloatItem(data, "price");
        type = Utils.getStringItem(data, "type");
        model = Utils.getStringItem(data, "model");

        return this;
    }

    public final String getGroupPeriodId()
    {
        return groupPeriodId;
    }

    public final Integer getId()
    {
        return id;
    }

    public final String getModel()
    {
        return model;
    }

    public final String getName()
    {
        return name;
    }

    public final Float getPrice()
    {
        return price;
    }

    public final String getServiceGid()
    {
        return serviceGid;
    }

    public final String getSku()
    {
        return sku;
    }

    public final String getType()
    {
        return type;
    }

    public final void setGroupPeriodId(String str)
    {
        groupPeriodId = str;
    }

    public final void setId(Integer num)
    {
        id = num;
    }

    public final void setModel(String str)
    {
        model = str;
    }

    public final void setName(String str)
    {
        name = str;
    }

    public final void setPrice(Float f)
    {
        price = f;
    }

    public final void setServiceGid(String str)
    {
        serviceGid = str;
    }

    public final void setSku(String str)
    {
        sku = str;
    }

    public final void setType(String str)
    {
        type = str;
    }
}
