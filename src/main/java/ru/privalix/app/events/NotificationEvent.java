/*
 * Has no fields, so it signals an occurrence without any notification content.
 */
package ru.privalix.app.events;

public final class NotificationEvent {
}
