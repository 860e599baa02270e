/*
 * Builds a typed form field from one field description map. The type string picks a BaseField
 * subclass by reflection. A branch for that type then fills in the value, code and options that
 * only that subclass has. Last, the type, name, gid and field name shared by all fields are set.
 * The three reflection errors are rethrown as a plain Exception that keeps only the original
 * message.
 */
package ru.privalix.app.helpers.fieldeditor

import com.google.gson.internal.LinkedTreeMap
import java.util.Locale
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.fieldeditor.BaseField
import ru.privalix.app.models.fieldeditor.types.CheckboxField
import ru.privalix.app.models.fieldeditor.types.MultiselectField
import ru.privalix.app.models.fieldeditor.types.RangeField
import ru.privalix.app.models.fieldeditor.types.SelectField
import ru.privalix.app.models.fieldeditor.types.TextField
import ru.privalix.app.models.fieldeditor.types.TextareaField

object FieldFabric {
    @Throws(Exception::class)
    fun loadField(fieldData: Map<String, Any>): BaseField {
        // An empty type string makes fieldType[0] throw an index error. None of the catches below
        // handle it, so it escapes unwrapped.
        val fieldType = Utils.getStringItem(fieldData, "field_type")
        try {
            // The field class is looked up by name, e.g. "text" -> TextField
            val fieldName = fieldType[0].toString().uppercase(Locale.ROOT) + fieldType.substring(1) + "Field"
            val classObject: Class<*> = Class.forName(
                ApplicationHelper.getInstance()?.packageName + ".models.fieldeditor.types." + fieldName
            )
            // The class needs a public no-argument constructor. A class that is not a BaseField
            // fails this cast with a ClassCastException, which also escapes unwrapped.
            val field = classObject.newInstance() as BaseField
            when (fieldType) {
                "text" -> {
                    (field as TextField).value = Utils.getStringItem(fieldData, "value")
                }
                "textarea" -> {
                    (field as TextareaField).value = Utils.getStringItem(fieldData, "value")
                }
                "select" -> {
                    (field as SelectField).value = Utils.getStringItem(fieldData, "value")
                    // The code prefers "value_int" and falls back to reading "value" through
                    // getIntItem. So when "value_int" is absent, one key feeds both the display
                    // value and the code.
                    if (fieldData.containsKey("value_int")) {
                        field.code = Utils.getIntItem(fieldData, "value_int")
                    } else {
                        field.code = Utils.getIntItem(fieldData, "value")
                    }
                    val options = Utils.getMapItem(fieldData, "options")
                    if (options != null && options.containsKey("option")) {
                        val list = Utils.getMapItem(options, "option")
                        // Options are copied into a LinkedTreeMap, which keeps the source order,
                        // and every option value is turned into a string. An "options" map without
                        // "option" leaves field.options untouched.
                        val map = LinkedTreeMap<String, String>()
                        if (list != null) {
                            for (entry in list.entries) {
                                map[entry.key] = Convert.stringValue(entry.value)
                            }
                        }
                        field.options = map
                    }
                }
                "checkbox" -> {
                    (field as CheckboxField).value = Utils.getBooleanItem(fieldData, "value")
                }
                "multiselect" -> {
                    val multiselectField = field as MultiselectField
                    // Codes are read twice. A list under "value_array" is applied first, and a
                    // list under "value" is applied over it, so "value" wins when both are lists.
                    if (fieldData.containsKey("value_array") && fieldData["value_array"] is List<*>) {
                        val array: List<*>? = try {
                            fieldData["value_array"] as? List<*>
                        } catch (e: Exception) {
                            null
                        }
                        if (array != null) {
                            multiselectField.setValuesCode(array.map { Convert.doubleValue(it) }.toTypedArray())
                        } else {
                            multiselectField.setValuesCode(arrayOf<String>())
                        }
                    } else {
                        multiselectField.setValuesCode(arrayOf<String>())
                    }
                    if (fieldData.containsKey("value") && fieldData["value"] is List<*>) {
                        val array: List<*>? = try {
                            fieldData["value"] as? List<*>
                        } catch (e: Exception) {
                            null
                        }
                        if (array != null) {
                            multiselectField.setValuesCode(array.map { Convert.doubleValue(it) }.toTypedArray())
                        } else {
                            multiselectField.setValuesCode(arrayOf<String>())
                        }
                    } else {
                        // When "value" is not a list, it is kept as a selection map if it is a
                        // map, and set to null otherwise. In this path the codes from
                        // "value_array" stay in place.
                        multiselectField.value = if (fieldData["value"] is Map<*, *>) {
                            fieldData["value"] as Map<String, Boolean>
                        } else null
                    }
                    multiselectField.code = Utils.getIntItem(fieldData, "value_dec")
                    // This checks for the concrete LinkedTreeMap type, so an options map of another Map type
                    // is ignored here.
                    if (fieldData.containsKey("options") && fieldData["options"] is LinkedTreeMap<*, *>) {
                        val options = Utils.getMapItem(fieldData, "options")
                        if (options != null) {
                            // Only a nested "option" map is kept. Any other value under "option"
                            // sets options to null.
                            multiselectField.options = options["option"]
                                .takeIf { it is Map<*, *> } as Map<String, String>?
                        }
                    }
                }
                "range" -> {
                    val rangeField = field as RangeField
                    val options = Utils.getMapItem(fieldData, "settings_data_array")
                    if (options != null) {
                        rangeField.minVal = Utils.getIntItem(options, "min_val")
                        rangeField.maxVal = Utils.getIntItem(options, "max_val")
                    }
                    // The value is read as an int and stored as its decimal text, e.g. 5 becomes
                    // "5".
                    rangeField.value = Utils.getIntItem(fieldData, "value").toString()
                }
            }
            // These are set after the branch, so they apply to every type, including a type whose
            // class exists but has no branch above.
            field.type = fieldType
            field.name = Utils.getStringItem(fieldData, "name")
            field.gid = Utils.getStringItem(fieldData, "gid")
            field.field = Utils.getStringItem(fieldData, "field_name")
            return field
        } catch (ex: InstantiationException) {
            throw Exception(ex.message)
        } catch (ex: IllegalAccessException) {
            throw Exception(ex.message)
        } catch (ex: ClassNotFoundException) {
            throw Exception(ex.message)
        }
    }
}
