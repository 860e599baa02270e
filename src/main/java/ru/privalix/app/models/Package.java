package ru.privalix.app.models;

/**
 * Пакет услуг
 * <br>
 * A service package row of ServicesAdapter; the server sends none yet, so it has no fields.
 */
public final class Package
{
}
