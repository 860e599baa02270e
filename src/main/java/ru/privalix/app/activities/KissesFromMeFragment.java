/*
 * Fragment for the sent-kisses tab, created through newInstance with a type string kept in its
 * arguments.
 */
package ru.privalix.app.activities;

import android.os.Bundle;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class KissesFromMeFragment extends KissesFragment {

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    public KissesFromMeFragment() {
        super();
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}


        /**
         * Puts type under the key type in the arguments, which the system restores when it
         * recreates the fragment.
         */
        public final KissesFromMeFragment newInstance(
                final String type
        ) {
            KissesFromMeFragment fragment = new KissesFromMeFragment();
            Bundle args = new Bundle();
            args.putString("type", type);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
