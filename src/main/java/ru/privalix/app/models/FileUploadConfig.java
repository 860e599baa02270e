package ru.privalix.app.models;

import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

/**
 * Модель настроек загрузки файлов
 */
public final class FileUploadConfig {
    /**
     * The only field; a null id gives an empty request map.
     */
    private Integer id;

    /**
     * Вернуть данные для формирования запроса
     */
    public final HashMap<String, String> data() {
        HashMap<String, String> data = new HashMap<String, String>();
        if (id != null) {
            data.put("id", String.valueOf(this.id));
        }
        return data;
    }

    /**
     * Загрузить данные модели по данным ответа с сервера
     */
    public final FileUploadConfig load(Map<String, ?> data) {
        Utils utils = Utils.INSTANCE;

        // A response without "id" resets id to whatever getIntItem returns for a missing key.
        this.id = utils.getIntItem(data, "id");
        return this;
    }

    public final Integer getId() {
        return id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }
}
