/*
 * Contract for one polled item: its request parameters, its response key and its response handler.
 */
package ru.privalix.app.helpers.backend;

import java.util.Map;

public abstract class BackendRequest {
    public abstract Map<String, String> getData();

    public abstract String getName();

    public abstract void handler(Map<String, ? extends Object> response);
}
