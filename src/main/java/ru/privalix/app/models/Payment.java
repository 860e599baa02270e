/*
 * Holds payment details: type, amount, currency, system and a raw map. All of them are set and
 * read through plain accessors, with no parsing or checks.
 */
package ru.privalix.app.models;

import java.util.Map;

public final class Payment {
    private String type;
    /**
     * A primitive float, so it is 0.0 until set.
     */
    private float amount;
    private String currency;
    private String system;
    private Map<String, ?> data;

    public final float getAmount() {
        return amount;
    }

    public final String getCurrency() {
        return currency;
    }

    /**
     * Returns the stored map cast to Object values; it is not a copy.
     */
    public final Map<String, Object> getData() {
        return (Map<String, Object>) data;
    }

    public final String getSystem() {
        return system;
    }

    public final String getType() {
        return type;
    }

    public final void setAmount(float amount) {
        this.amount = amount;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final void setData(Map<String, ?> data) {
        this.data = data;
    }

    public final void setSystem(String system) {
        this.system = system;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
