/*
 * A full-screen progress overlay whose bar pulses in scale while the dialog is shown. onCreateView
 * inflates the layout and keeps the bar, and the dialog's show listener starts animateProgress.
 * Each run plays one shrink and then reposts itself on the main-thread handler every second;
 * onDismiss removes the pending repost to end the loop. callback holds the single pending repost
 * that these steps share.
 */
package ru.privalix.app.helpers.dialogs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import ru.privalix.app.R;

public final class ProgressDialogFragment extends DialogFragment {

    public static final Companion Companion = new Companion();

    private Runnable callback;
    private Handler handler;
    private ProgressBar progress;

    public ProgressDialogFragment() {

        // Bound to the main looper so each repost runs on the UI thread, where view animation
        // runs.
        handler = new Handler(Looper.getMainLooper());
    }

    public final static ProgressDialogFragment newInstance() {
        return Companion.newInstance();
    }

    public static final class Companion {

        private Companion() {}

        public final ProgressDialogFragment newInstance() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            // Sets the no-title style with the ProgressDialog theme; it is set before the dialog
            // is created so that it takes effect.
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ProgressDialog);
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }

    private void animateProgress() {

        // Each pass scales from 0.3 to 0.2 in 500 ms. The bar then stays at 0.2 until the next
        // pass, 1000 ms after the start, snaps it back to 0.3.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(progress, "scaleX", 0.3f, 0.2f);
        scaleX.setDuration(500);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(progress, "scaleY", 0.3f, 0.2f);
        scaleY.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.start();

        // Init next loop
        if(callback != null) {
            // Removing the previous repost keeps at most one pending, so repeated calls do not
            // stack loops.
            handler.removeCallbacks(callback);
            callback = null;
        }
        callback = () -> {
            // Cancels the old set in case it is still running before the next pass starts.
            set.cancel();
            animateProgress();
        };
        handler.postDelayed(callback, 1000);
    }

    // PUBLIC
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The dialog is shown only after onCreateView has run, so progress is already set.
        dialog.setOnShowListener(dialogInterface -> animateProgress());

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.progress, container, false);

        progress = view.findViewById(R.id.progress);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog){

        super.onDismiss(dialog);

        // Stop next loop
        if(callback != null) {
            handler.removeCallbacks(callback);
            callback = null;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();

        if (dialog != null)
        {
            Window window = dialog.getWindow();
            if (window != null)
            {
                // Stretches the dialog window to the full screen in both directions.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public Runnable getCallback() {
        return callback;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public void setProgress(ProgressBar progress) {
        this.progress = progress;
    }
}
