/*
 * Wraps one form entry. load reads a map, builds the typed field through FieldFabric from its
 * "field_content" map, and copies the search and view types from its "settings" map.
 */
package ru.privalix.app.models.fieldeditor;

import java.util.Map;

import ru.privalix.app.helpers.fieldeditor.FieldFabric;
import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.Intrinsics;

public final class FormField {
    private BaseField field;
    private String searchType;
    private String viewType;

    public final FormField load(Map<String, ? extends Object> data) throws Exception {
        // A null data map is rejected at once; a missing sub-map is tolerated below.
        Intrinsics.checkNotNullParameter(data, "data");
        Utils utils = Utils.INSTANCE;
        Map<String, Object> mapItem = utils.getMapItem(data, "field_content");
        // Without a field_content map, field keeps whatever it held before, so loading partial
        // data does not clear it.
        if (mapItem != null) {
            this.field = FieldFabric.INSTANCE.loadField(mapItem);
        }
        Map<String, Object> mapItem2 = utils.getMapItem(data, "settings");
        // Both types are read only when a settings map exists; otherwise their earlier values
        // stay.
        if (mapItem2 != null) {
            this.searchType = Utils.getStringItem(mapItem2, "search_type");
            this.viewType = Utils.getStringItem(mapItem2, "view_type");
        }
        // Returns the same instance so that creation and loading can be chained.
        return this;
    }

    public final BaseField getField() {
        return this.field;
    }

    public final String getSearchType() {
        return this.searchType;
    }

    public final String getViewType() {
        return this.viewType;
    }

    public final void setField(BaseField field) {
        this.field = field;
    }

    public final void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public final void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
