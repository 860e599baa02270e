/*
 * Holds one kiss record and shows its picture. load fills the id, the image file name, the sort
 * key and the creation date from a string-keyed map. setImage then uses the stored file name to
 * build a site URL and loads it into an ImageView through Glide. The file name must be loaded or
 * set before setImage is called, because it forms the tail of the URL.
 */
package ru.privalix.app.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.Map;

import ru.privalix.app.R;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Поцелуй
 * <br>
 * Класс предназначен для объекта, содержащего информацию о поцелуе
 */

public final class Kiss
{
    private Date dateCreated;
    private String fileName;
    private Integer id;
    private Integer sorter;

    /**
     * The file name comes from the "image" key, not from a key named after the field.
     */
    public final Kiss load(Map<String, ? extends Object> data)
    {
        id = Utils.INSTANCE.getIntItem(data, "id");
        fileName = Utils.getStringItem(data, "image");
        sorter = Utils.INSTANCE.getIntItem(data, "sorter");
        dateCreated = Utils.INSTANCE.getDateItem(data, "date_created");

        return this;
    }

    /**
     * Uses the application context rather than the view's context. If the ApplicationHelper
     * instance or its context is missing, it returns without starting a load, and the view keeps
     * whatever it showed before.
     */
    public final void setImage(ImageView imgView)
    {
        ApplicationHelper.Companion companion = ApplicationHelper.Companion;
        ApplicationHelper instance = companion.getInstance();
        Context context = null;

        if (instance != null) {
            context = instance.getApplicationContext();
        }
        if (context == null) {
            return;
        }

        // The 50dp square is converted to pixels for the current screen density and passed to
        // override, so Glide decodes the image at that size.
        int size = Utils.dipToPixels(context, 50.0f);
        ((RequestBuilder) Glide.with(context).load(

            context.getResources().getString(R.string.site_proto) + "://" +
            context.getResources().getString(R.string.site_base) + "/uploads/kisses-file/kisses-" + fileName)

            .listener(
                    new RequestListener<Drawable>() {
                        // Returning false from this listener lets Glide carry on with its usual
                        // failure handling on the target.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Utils utils = Utils.INSTANCE;

                            // Without a connection, send the user to the connection screen
                            if (!utils.isConnectedToInternet()) {
                                ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
                                // When no helper instance exists, null is passed as the activity.
                                NavigationHelper.connect(instance != null ? instance.getActivity() : null);
                            }

                            return false;
                        }

                        // Returning false lets Glide set the drawable on the ImageView as usual.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }
            )

            .override(size, size))

            .into(imgView);
    }

    public final Date getDateCreated()
    {
        return dateCreated;
    }

    public final String getFileName() {
        return fileName;
    }

    public final Integer getId() {
        return id;
    }

    public final Integer getSorter() {
        return sorter;
    }

    public final void setDateCreated(Date date)
    {
        dateCreated = date;
    }

    public final void setFileName(String str) {
        fileName = str;
    }

    public final void setId(Integer num) {
        id = num;
    }

    public final void setSorter(Integer num) {
        sorter = num;
    }
}
