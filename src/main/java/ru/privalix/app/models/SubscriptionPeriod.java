/*
 * A subscription option parsed from a server map: id, period length, price, display label and
 * whether it is preselected. getData turns the option back into a map of string values.
 */
package ru.privalix.app.models;

import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * @property id Int
 * @property name String
 * @property period Int
 * @property price Float
 * @property selected Boolean
 * @property type String
 *
 * @property data HashMap<String, String>
 *
 * @method load(data: Map<String, Any>): SubscriptionPeriod
 */
public final class SubscriptionPeriod {

    private Integer id;
    private String name;
    private Integer period;
    private Float price;
    private Boolean selected;
    private String type;

    private HashMap<String,String> data = new HashMap<String,String>();

    /**
     * Builds a new map on every call holding only the non-null fields among id, period and price,
     * each turned into text by String.valueOf. For example, id 3, period 12 and price 4.99f give
     * {id=3, period=12, price=4.99}; a null price simply leaves out the price key.
     */
    public final HashMap<String, String> getData() {
        HashMap<String,String> paymentData = new HashMap<>();

        if(this.id != null) {
            paymentData.put("id", String.valueOf(this.id));
        }

        if(this.period != null) {
            paymentData.put("period", String.valueOf(this.period));
        }

        if(this.price != null) {
            paymentData.put("price", String.valueOf(this.price));
        }

        return paymentData;
    }

    /**
     * Overwrites the five parsed fields and returns this for chaining.
     */
    public final SubscriptionPeriod load(Map<String,?> data) {
        Intrinsics.checkNotNullParameter(data, "data");

        this.id = Utils.INSTANCE.getIntItem(data, "id");
        // The display name comes from period_str, while period holds the numeric length.
        this.name = Utils.getStringItem(data, "period_str");
        this.period = Utils.INSTANCE.getIntItem(data, "period");
        this.price = Utils.INSTANCE.getFloatItem(data, "price");
        // type is not read here and keeps whatever setType stored.
        this.selected = Utils.INSTANCE.getBooleanItem(data, "is_selected");

        return this;
    }

    public final Integer getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final Integer getPeriod() {
        return period;
    }

    public final Float getPrice() {
        return price;
    }

    public final Boolean getSelected() {
        return selected;
    }

    public final String getType() {
        return type;
    }

    public final void setId(Integer i) {
        this.id = i;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setPeriod(Integer integer) {
        this.period = integer;
    }

    public final void setPrice(Float f) {
        this.price = f;
    }

    public final void setSelected(Boolean nil) {
        this.selected = nil;
    }

    public final void setType(String str) {
        this.type = str;
    }
}
