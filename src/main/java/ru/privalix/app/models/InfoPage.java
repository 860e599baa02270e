/*
 * Holds one informational site page with an id, title, annotation and content. load fills the four
 * fields from a string-keyed map and returns the same instance. data writes the non-null fields
 * back out under the same keys, so a page with only a title set produces a one-entry map.
 */
package ru.privalix.app.models;

import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;

/**
 * Информационная страница на сайте
 * <br>
 * Класс предназначен для объекта, содержащего информацию об
 * информационной странице на сайте
 */
public final class InfoPage
{
    private String annotation;
    private String content;
    private Integer id;
    private String title;

    /**
     * Builds a new map on each call, and Convert.stringValue turns the Integer id into its text
     * form.
     */
    public final Map<String, String> data()
    {
        Map<String, String> data = new HashMap<>();

        if (id != null) {
            data.put("id", Convert.stringValue(id));
        }
        if (title != null) {
            data.put("title", title);
        }
        if (annotation != null) {
            data.put("annotation", annotation);
        }
        if (content != null) {
            data.put("content", content);
        }

        return data;
    }

    /**
     * All four fields are reassigned, so this replaces any state left over from earlier setters or
     * loads.
     */
    public final InfoPage load(Map<String, ? extends Object> data)
    {
        id = Utils.INSTANCE.getIntItem(data, "id");
        title = Utils.getStringItem(data, "title");
        annotation = Utils.getStringItem(data, "annotation");
        content = Utils.getStringItem(data, "content");

        return this;
    }

    public final String getAnnotation()
    {
        return annotation;
    }

    public final String getContent()
    {
        return content;
    }

    public final Integer getId()
    {
        return id;
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setAnnotation(String str)
    {
        annotation = str;
    }

    public final void setContent(String str)
    {
        content = str;
    }

    public final void setId(Integer num)
    {
        id = num;
    }

    public final void setTitle(String str)
    {
        title = str;
    }
}
