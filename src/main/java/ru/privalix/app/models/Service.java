/*
 * Plain data holder for a purchasable service: its identity, text, price, validity dates and an
 * attached ServiceTemplate. It has no parsing method, so every field is set from outside through
 * its setters. The purchased, enabled and active flags start as false and price starts as 0.0,
 * while the other fields stay null until set.
 */
package ru.privalix.app.models;

import java.util.Date;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 *
 * @property alert String
 * @property dateCreated Date
 * @property description String
 * @property expired Date
 * @property gid String
 * @property id Int
 * @property name String
 * @property price Double
 * @property purchased Boolean
 * @property template ServiceTemplate
 * @property type Service.Type
 */
public final class Service {

    /**
     * Service kinds, of which only TARIFF exists. $ENTRIES caches the constants once as a Kotlin
     * EnumEntries list built from values(), and getEntries hands back that shared list.
     */
    public enum Type {
        TARIFF;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Type> getEntries() {
            return $ENTRIES;
        }
    }

    private String alert;
    private Date dateCreated;
    private String description;
    /**
     * Expiry date; nothing here compares it with the current time, so isActive is not derived from
     * it.
     */
    private Date expired;
    private String gid;
    private Integer id;
    private String name;
    /**
     * Defaults to 0.0, so a new service reads as free rather than null until setPrice is called;
     * setPrice can still store null.
     */
    private Double price = 0.0;
    private ServiceTemplate template;
    private Type type;
    private Boolean isEnabled = false;
    private Boolean purchased = false;

    /**
     * Active service, if is not false
     *
     * @property active
     */
    private Boolean isActive = false;

    public final String getAlert() {
        return alert;
    }

    public final Date getDateCreated() {
        return dateCreated;
    }

    public final String getDescription() {
        return description;
    }

    public final Date getExpired() {
        return expired;
    }

    public final String getGid() {
        return gid;
    }

    public final Integer getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final Double getPrice() {
        return price;
    }

    public final Boolean getPurchased() {
        return purchased;
    }


    public final ServiceTemplate getTemplate() {
        return template;
    }

    public final Type getType() {
        return type;
    }

    /**
     * Returns the boxed flag, which setActive may have set to null, so callers that unbox it
     * should expect that case.
     */
    public final Boolean isActive() {
        return isActive;
    }

    public final Boolean isEnabled() {
        return isEnabled;
    }

    public final void setActive(Boolean bool) {
        isActive = bool;
    }

    public final void setAlert(String str) {
        alert = str;
    }

    public final void setDateCreated(Date where) {
        dateCreated = where;
    }

    public final void setDescription(String str) {
        description = str;
    }

    public final void setEnabled(Boolean bool) {
        isEnabled = bool;
    }

    public final void setExpired(Date where) {
        expired = where;
    }

    public final void setGid(String str) {
        gid = str;
    }

    public final void setId(Integer integer) {
        id = integer;
    }

    public final void setName(String str) {
        name = str;
    }

    public final void setPrice(Double dbl) {
        price = dbl;
    }

    public final void setPurchased(Boolean bool) {
        purchased = bool;
    }

    public final void setTemplate(ServiceTemplate what) {
        template = what;
    }

    public final void setType(Type what) {
        type = what;
    }
}
