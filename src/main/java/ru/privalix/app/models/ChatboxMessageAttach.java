/*
 * One attachment of a chat message, filled by load from a server map. load reads the ids, type,
 * filename, mime and date from the top level. It then takes the conversion status and URL from the
 * nested "file" map, the duration and pixel size from "data_array", and thumbnail URLs from
 * "format.thumbs". The thumbnails are gathered as one Upload appended to uploads. The URL in
 * "format" is used only when "file" yields a non-empty one. currentDuration is never read by load
 * and is kept only through its setter.
 */
package ru.privalix.app.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

public final class ChatboxMessageAttach {

    private Integer id;
    private Integer contactId;

    private Integer userId;
    /**
     * The constructor starts this as an empty list, which load needs when thumbnails are present,
     * since it appends rather than assigns.
     */
    private ArrayList<Upload> uploads;
    private Integer messageId;
    private Integer height;
    private Integer width;
    private String url;
    private Integer duration;
    /**
     * Stored as a Long, unlike the Integer duration from the server, and changed only through
     * setCurrentDuration.
     */
    private Long currentDuration;
    private String filename;
    private String mimeType;
    private String type;
    private Date created;
    private String convertingStatus;

    public ChatboxMessageAttach() {

        uploads = new ArrayList<Upload>();

    }
    /**
     * Fields from missing nested maps keep their earlier values instead of being cleared. Loading
     * the same object twice with thumbnails leaves two entries in uploads.
     */
    public final ChatboxMessageAttach load(final Map<String, ? extends Object> data) {

        final Utils u = Utils.INSTANCE;

        this.id = u.getIntItem(data, "id");
        this.messageId = u.getIntItem(data, "message_id");
        this.userId = u.getIntItem(data, "user_id");
        this.contactId = u.getIntItem(data, "contact_id");
        this.type = u.getStringItem(data, "type");

        this.filename = u.getStringItem(data, "filename");
        this.mimeType = u.getStringItem(data, "mime");
        this.created = u.getDateItem(data, "date_added");

        Map<String, Object> fileMap = u.getMapItem(data, "file");

        if (fileMap != null) {
            // The conversion status comes only from "file"; "format" has no status for it.
            this.convertingStatus = u.getStringItem(fileMap, "status");

            final String fileUrl = u.getStringItem(fileMap, "file_url");

            // A zero-length URL is ignored, so url keeps its previous value, null on a fresh
            // object.
            if (fileUrl.length() > 0) {
                this.url = fileUrl;
            }
        }

        final Map<String, Object> dataArray = u.getMapItem(data, "data_array");

        if (dataArray != null) {

            // Duration, width and height are read only when "data_array" exists. The size comes
            // from its nested "size" map.
            this.duration = u.getIntItem(dataArray, "duration");

            final Map<String, Object> sizeMap = u.getMapItem(dataArray, "size");

            if (sizeMap != null) {
                this.width = u.getIntItem(sizeMap, "width");
                this.height = u.getIntItem(sizeMap, "height");
            }
        }

        final Map<String, Object> formatMap = u.getMapItem(data, "format");

        if (formatMap != null) {

            final Map<String, Object> thumbs = u.getMapItem(formatMap, "thumbs");

            if (thumbs != null) {
                final Upload upload = new Upload();

                // All seven thumbnail keys are copied under the same names into one Upload,
                // whether or not each has a value.
                upload.set("small", u.getStringItem(thumbs, "small"));
                upload.set("middle", u.getStringItem(thumbs, "middle"));
                upload.set("big", u.getStringItem(thumbs, "big"));
                upload.set("great", u.getStringItem(thumbs, "great"));
                upload.set("hgreat", u.getStringItem(thumbs, "hgreat"));
                upload.set("vgreat", u.getStringItem(thumbs, "vgreat"));
                upload.set("grand", u.getStringItem(thumbs, "grand"));

                this.uploads.add(upload);
            }

            // The format's file URL is only a fallback when "file" gave none
            final boolean fileUrlEmpty = (this.url == null || this.url.length() <= 0);

            if (fileUrlEmpty == true) {

                // Example: if file.file_url is "" and format.file_url is "u", url becomes "u". If
                // file.file_url is "a", format's URL is never read.
                final String fileUrl = u.getStringItem(formatMap, "file_url");

                if (fileUrl.length() > 0) {
                    this.url = fileUrl;
                }
            }
        }
        return this;
    }

    /**
     * Replaces the list reference, so later load calls append to the new list.
     */
    public final void setUploads(final ArrayList<ru.privalix.app.models.Upload> uploads) {
        this.uploads = uploads;
    }

    public final Integer getContactId() {
        return this.contactId;
    }

    public final void setContactId(final Integer id) {
        this.contactId = id;
    }

    public final String getConvertingStatus() {
        return this.convertingStatus;
    }

    public final void setConvertingStatus(String convertingStatus) {
        this.convertingStatus = convertingStatus;
    }

    public final Date getCreated() {
        return this.created;
    }

    public final void setCreated(Date created) {
        this.created = created;
    }

    public final Long getCurrentDuration() {
        return this.currentDuration;
    }

    public final void setCurrentDuration(Long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public final Integer getDuration() {
        return this.duration;
    }

    public final void setDuration(Integer duration) {
        this.duration = duration;
    }

    public final String getFilename() {
        return this.filename;
    }

    public final void setFilename(String filename) {
        this.filename = filename;
    }

    public final Integer getHeight() {
        return this.height;
    }

    public final void setHeight(Integer height) {
        this.height = height;
    }

    public final Integer getId() {
        return this.id;
    }

    public final void setId(final Integer id) {
        this.id = id;
    }

    public final Integer getMessageId() {
        return this.messageId;
    }

    public final void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    /**
     * Returns the live list, so callers that add or remove entries change this attachment.
     */
    public final ArrayList<Upload> getUploads() {
        return this.uploads;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final Integer getUserId() {
        return this.userId;
    }

    public final void setUserId(final Integer id) {
        this.userId = id;
    }

    public final Integer getWidth() {
        return this.width;
    }

    public final void setWidth(Integer width) {
        this.width = width;
    }

}
