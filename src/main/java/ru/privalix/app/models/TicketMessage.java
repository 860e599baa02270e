/*
 * One message of a thread, parsed from a server map, with a flag for whether an admin sent it and
 * its creation date pre-formatted as text. isDay is never set by load; it starts false and changes
 * only through setDay.
 */
package ru.privalix.app.models;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * @property created Date
 * @property formattedDay String
 * @property id Int
 * @property isAdmin Boolean
 * @property isDay Boolean
 * @property message String
 *
 * @method load(data: Map<String, Any>): TicketMessage
 */
public final class TicketMessage {

    private Date created;
    private String formattedDay;
    private Integer id;
    private Boolean isAdmin;
    /**
     * isDay is the only field with a default; isAdmin, by contrast, stays null until load or
     * setAdmin runs.
     */
    private Boolean isDay = false;
    private String message;

    /**
     * Returns a new map holding only the message text, or an empty map when message is null.
     */
    public final HashMap<String,String> data() {
        HashMap<String,String> paymentData = new HashMap<>();

        if(this.message != null) {
            paymentData.put("message", message);
        }

        return paymentData;
    }

    public final TicketMessage load(Map<String,?> data) {
        Intrinsics.checkNotNullParameter(data, "data");

        this.id = Utils.INSTANCE.getIntItem(data, "id");
        this.message = Utils.getStringItem(data, "message");
        this.isAdmin = Utils.INSTANCE.getBooleanItem(data, "is_admin_sender");
        this.created = Utils.INSTANCE.getDateItem(data, "date_created");
        // Must run after created is parsed, because formattedDay is computed from it. A later
        // setCreated does not refresh formattedDay.
        this.formattedDay = Utils.formatDate(this.created);

        return this;
    }

    public final Date getCreated() {
        return created;
    }

    public final String getFormattedDay() {
        return formattedDay;
    }

    public final Integer getId() {
        return id;
    }

    public final String getMessage() {
        return message;
    }

    public final Boolean isAdmin() {
        return isAdmin;
    }

    public final Boolean isDay() {
        return isDay;
    }

    public final void setAdmin(Boolean z) {
        isAdmin = z;
    }

    public final void setCreated(Date d) {
        created = d;
    }

    public final void setDay(Boolean z) {
        isDay = z;
    }

    public final void setFormattedDay(String d) {
        formattedDay = d;
    }

    public final void setId(Integer integer) {
        id = integer;
    }

    public final void setMessage(String str) {
        message = str;
    }
}
