/*
 * Fragment for the received-kisses tab, built through newInstance with a type string in its
 * arguments.
 */
package ru.privalix.app.activities;

import android.os.Bundle;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class KissesForMeFragment extends KissesFragment {

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    public KissesForMeFragment() {
        super();
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}


        /**
         * Stores type under the key type in the argument bundle, which survives fragment
         * recreation.
         */
        public final KissesForMeFragment newInstance(
                final String type
        ) {
            KissesForMeFragment fragment = new KissesForMeFragment();
            Bundle args = new Bundle();
            args.putString("type", type);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
