/*
 * Builds and shows a plain list dialog from a title, a message and a list of options, where each
 * option supplies its own label and click action. Callers fill the fields through the setters,
 * addOption or withTitle, and then call show. show builds a new dialog from the current fields
 * each time it is called.
 */
package ru.privalix.app.helpers.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public final class UserActivityDialog {

    private Context context;
    private String title;
    private String message;
    private ArrayList<UserActivityDialog.DialogOption> options = new ArrayList<>();

    public UserActivityDialog(Context context) {
        this.context = context;
    }

    public void addOption(UserActivityDialog.DialogOption option) {
        this.options.add(option);
    }

    public Context getContext() {
        return context;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<UserActivityDialog.DialogOption> getOptions() {
        return options;
    }

    public String getTitle() {
        return title;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOptions(ArrayList<UserActivityDialog.DialogOption> options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void show() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Set data
        if(title != null) {
            // Title and message are set only when non-null, so a field left unset leaves that part
            // of the dialog out.
            builder.setTitle(title);
        }
        if(message != null) {
            builder.setMessage(message);
        }
        // Labels keep the order of options, so the index which given to the click handler picks
        // the option that was tapped.
        CharSequence[] optArr = new CharSequence[options.size()];
        int index = 0;
        for(UserActivityDialog.DialogOption option : options) {
            optArr[index++] = option.getText();
        }
        builder.setItems(optArr,
                (dialog, which) -> options.get(which).onClick(dialog, which)
        );
        // Cancelling, for example with the back key, only dismisses the dialog and calls no
        // option.
        builder.setOnCancelListener(DialogInterface::dismiss);

        // Show dialog
        builder.show();
    }

    /**
     * Does the same as setTitle but returns this, so calls can be chained.
     */
    public UserActivityDialog withTitle(String title) {
        this.title = title;
        return this;
    }

    public static abstract class DialogOption {

        private String text = "";

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Does nothing by default; subclasses override it to act on a tap.
         */
        public void onClick(DialogInterface dialog, int which){

        }

    }

}
