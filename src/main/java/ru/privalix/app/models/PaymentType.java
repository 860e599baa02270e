/*
 * Two payment kinds. getEntries exposes them as a Kotlin EnumEntries list built once from
 * values().
 */
package ru.privalix.app.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PaymentType {
    ACCOUNT, PAYMENT_SYSTEM;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PaymentType> getEntries() {
        return entries;
    }
}
