/*
 * Holds one interface language and moves it between a string-keyed map and typed fields. load
 * reads the id, code, name and three flags. The two-argument form also marks the language active
 * when its code matches a given default code. data writes the non-null fields back, with each
 * Boolean encoded as "1" or "0".
 */
package ru.privalix.app.models;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;

/**
 * Язык
 * <br>
 * Класс предназначен для объекта, содержащего информацию о локализации
 * интерфейса приложения
 */
public final class Language
{
    private String code;
    private Integer id;
    private Boolean isActive;
    private Boolean isDefault;
    private String name;
    private Boolean status;

    /**
     * Each flag is written only when it is non-null, so an unset flag is left out rather than
     * written as "0".
     */
    public final HashMap<String, String> data()
    {
        HashMap<String, String> data = new HashMap<>();

        if (id != null) {
            data.put("id", Convert.stringValue(id));
        }
        if (code != null) {
            data.put("code", code);
        }
        if (name != null) {
            data.put("name", name);
        }
        if (status != null) {
            data.put("status", status.booleanValue() ? "1" : "0");
        }
        if (isDefault != null) {
            data.put("is_default", isDefault.booleanValue() ? "1" : "0");
        }
        if (isActive != null) {
            data.put("is_active", isActive.booleanValue() ? "1" : "0");
        }

        return data;
    }

    public final Language load(Map<String, ? extends Object> map)
    {
        // Passes a null default code, so the code match in the two-argument load only holds when
        // code is also null.
        return load(map, null);
    }

    public final Language load(Map<String, ? extends Object> data, String defCode)
    {
        id = Utils.INSTANCE.getIntItem(data, "id");
        code = Utils.getStringItem(data, "code");
        name = Utils.getStringItem(data, "name");
        status = Utils.INSTANCE.getBooleanItem(data, "status");
        isDefault = Utils.INSTANCE.getBooleanItem(data, "is_default");
        // The language counts as active when the is_active flag is true or when its code equals
        // defCode. For example, code "en" with defCode "en" is active even when is_active is
        // false. Objects.equals treats two nulls as equal, so a null code with a null defCode also
        // counts as active.
        isActive = Utils.INSTANCE.getBooleanItem(data, "is_active") || Objects.equals(code, defCode);

        return this;
    }

    public final String getCode()
    {
        return code;
    }

    public final Integer getId()
    {
        return id;
    }

    public final String getName()
    {
        return name;
    }

    public final Boolean getStatus()
    {
        return status;
    }

    public final Boolean isActive()
    {
        return isActive;
    }

    public final Boolean isDefault()
    {
        return isDefault;
    }

    public final void setActive(Boolean bool)
    {
        isActive = bool;
    }

    public final void setCode(String str)
    {
        code = str;
    }

    public final void setDefault(Boolean bool)
    {
        isDefault = bool;
    }

    public final void setId(Integer num)
    {
        id = num;
    }

    public final void setName(String str)
    {
        name = str;
    }

    public final void setStatus(Boolean bool)
    {
        status = bool;
    }
}
