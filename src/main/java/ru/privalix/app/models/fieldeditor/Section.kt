/*
 * Builds a Section from a loosely typed map by copying its scalar entries and turning each entry
 * of the nested "fields" map into a BaseField through FieldFabric. Each map key becomes that
 * field's gid. load changes this instance and returns it, so it can be chained right after
 * construction.
 */
package ru.privalix.app.models.fieldeditor

import java.util.regex.Pattern

import ru.privalix.app.helpers.fieldeditor.FieldFabric
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.fieldeditor.types.TextareaField

class Section {
    var id: Int? = null
    var gid: String? = ""
    var name: String? = ""
    var editorType: String? = ""
    var sorter: Int? = 0
    var fields: Array<BaseField> = arrayOf()

    fun load(data: Map<String, Any>): Section {
        this.id = Utils.getIntItem(data, "id")
        this.gid = Utils.getStringItem(data, "gid")
        this.name = Utils.getStringItem(data, "name")
        this.editorType = Utils.getStringItem(data, "editor_type_gid")
        this.sorter = Utils.getIntItem(data, "sorter")

        val fieldsObj = Utils.getMapItem(data, "fields")
        if (fieldsObj != null) {
            val fields = mutableListOf<BaseField>()
            for ((key, value) in fieldsObj) {
                try {
                    // If an entry's value is not a map, or FieldFabric throws while loading it,
                    // the empty catch swallows the error and that entry is left out of fields.
                    val field: BaseField = FieldFabric.loadField(value as Map<String, Any>)
                    field.gid = key
                    // The "about_me" textarea is skipped when its value is a height setting
                    if (key != "about_me" || (field as? TextareaField)?.getStringValue()?.let { Pattern.compile("^height:").matcher(it).find() } != true) {
                        fields.add(field)
                    }
                } catch (e: Exception) {}
            }
            // fields is replaced only when a "fields" map is present; otherwise the earlier array,
            // empty by default, stays.
            this.fields = fields.toTypedArray()
        }
        return this
    }

}
