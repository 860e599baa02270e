/*
 * Shows a messages screen with five tabbed child pages (chatbox, guests, gifts, kisses, winks)
 * swapped into the page_box container, a new-matches panel in new_matches_box, and a banner
 * counting users who liked the current user. onCreateView builds the tabs, places the new-matches
 * fragment, shows chatbox, starts the likes request and then wires listeners; onDestroyView
 * unwires them. The active field holds the current page key and is shared by setPage, the
 * pull-to-refresh handler, onResume and onPause. Each of these finds the matching child by its tag
 * in the activity's support fragment manager, not a child manager. onPause detaches the
 * new-matches and active fragments, and onResume attaches them again.
 */
package ru.privalix.app.activities;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

import ru.privalix.app.R;
import ru.privalix.app.api.LikeMeApiClient;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.models.User;

public final class MessagesFragment extends Fragment {

    /**
     * Kotlin-style companion holder whose only job here is the newInstance factory.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Key of the page currently shown in page_box, or null before the first setPage. setPage only
     * stores one of the five known keys, but setActive can store anything. Each switch on it
     * simply does nothing for a key it does not list.
     */
    private String active;
    /**
     * Bound in setupUI from the inflated layout; every use checks for null, since findViewById
     * returns null when the id is absent.
     */
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout likesLayout;
    private TextView likesText;
    private TabLayout tabLayout;
    /**
     * Count from the last successful likes request; setTexts shows it as given below 100 and as
     * "99+" from 100 up.
     */
    private int likesCount = 0;
    /**
     * True while a likes request is in flight; populate does nothing while it is set, and both
     * response callbacks clear it.
     */
    private boolean locked = false;
    /**
     * Passes the tab's tag to setPage. setupUI tags every tab with a page key, but a tag-less tab
     * would yield the string "null" via String.valueOf, which setPage maps to chatbox.
     */
    private final TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Intrinsics.checkNotNullParameter(tab, "tab");
            MessagesFragment.this.setPage(String.valueOf(tab.getTag()));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            Intrinsics.checkNotNullParameter(tab, "tab");
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            Intrinsics.checkNotNullParameter(tab, "tab");
        }
    };

    public final int getLikesCount() {
        return this.likesCount;
    }

    public final void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public final boolean getLocked() {
        return this.locked;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public static final class Companion {
        /**
         * Extra constructor taking the marker argument; it only delegates to the private
         * no-argument one.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Attaches an empty arguments bundle; nothing in this class reads arguments back.
         */
        public final MessagesFragment newInstance() {
            MessagesFragment messagesFragment = new MessagesFragment();
            messagesFragment.setArguments(new Bundle());
            return messagesFragment;
        }
    }

    /**
     * Exposes the same listener instance that addOrDeleteEvents adds and removes; removal only
     * matches that exact instance.
     */
    public final TabLayout.OnTabSelectedListener getOnTabSelectedListener() {
        return this.onTabSelectedListener;
    }

    /**
     * true wires tab selection, the banner click and pull-to-refresh; false clears all three. It
     * runs at the end of onCreateView, so the addTab calls in setupUI never reach setPage; the
     * first page comes from the explicit setPage call there instead.
     */
    private final void addOrDeleteEvents(boolean state) {

        if (state) {

            final TabLayout tabLayout = this.tabLayout;
            if (tabLayout != null) {
                tabLayout.addOnTabSelectedListener(onTabSelectedListener);
            }

            final View likesLayout = this.likesLayout;
            if (likesLayout != null) {
                // Tapping the likes banner opens the liked-me screen for the host activity.
                likesLayout.setOnClickListener(view -> NavigationHelper.likedMe(requireActivity()));
            }

            final SmartRefreshLayout refreshLayout = this.refreshLayout;
            if (refreshLayout != null) {
                // A refresh reloads the new-matches panel, this fragment's likes count, and then
                // only the page named by active.
                refreshLayout.setOnRefreshListener(layout -> {
                    Intrinsics.checkNotNullParameter(layout, "it");

                    final FragmentManager fm = requireActivity().getSupportFragmentManager();

                    Fragment newM = fm.findFragmentByTag("new_matches_box");
                    NewMatchesFragment newMatchesFragment = null;
                    if (newM instanceof NewMatchesFragment newMatches) {
                        newMatchesFragment = newMatches;
                    }
                    if (newMatchesFragment != null) {
                        newMatchesFragment.populate();
                    }

                    populate();

                    String str = active;
                    if (str != null) switch (str) {
                        case "chatbox": {

                            Fragment chatbox = fm.findFragmentByTag("chat_box");
                            ChatboxFragment chatboxFragment = null;
                            if (chatbox instanceof ChatboxFragment found) {
                                chatboxFragment = found;
                            }

                            if (chatboxFragment != null) {
                                chatboxFragment.populate();
                            }
                        };break;

                        case "winks": {
                            Fragment winks = fm.findFragmentByTag("winks_box");
                            WinksFragment winksFragment = null;
                            if (winks instanceof WinksFragment found) {
                                winksFragment = found;
                            }

                            if (winksFragment != null) {
                                // Winks, gifts and guests are reset to page 1 before populate so
                                // their lists reload from the start.
                                winksFragment.setPage(1);
                                winksFragment.populate();
                            }

                        };break;

                        case "kisses": {
                            // The kisses page is found under the tag "f0", the tag setPage gives
                            // it. It has no populate call here; it is handed to a new attach
                            // transaction instead.
                            Fragment kisses = fm.findFragmentByTag("f0");
                            if (kisses instanceof KissesForMeFragment found) {
                                kisses = found;
                            } else {
                                kisses = null;
                            }

                            if (kisses != null) {
                                fm.beginTransaction().attach(kisses).commit();
                            }
                        };break;

                        case "gifts": {
                            Fragment gifts = fm.findFragmentByTag("gifts_box");
                            GiftsFragment giftsFragment = null;
                            if (gifts instanceof GiftsFragment found) {
                                giftsFragment = found;
                            }

                            if (giftsFragment != null) {
                                giftsFragment.setPage(1);
                                giftsFragment.populate();
                            }

                        };break;

                        case "guests": {
                            Fragment guests = fm.findFragmentByTag("guests_box");
                            GuestsFragment guestsFragment = null;
                            if (guests instanceof GuestsFragment found) {
                                guestsFragment = found;
                            }

                            if (guestsFragment != null) {
                                guestsFragment.setPage(1);
                                guestsFragment.populate();
                            }

                        };break;
                    }

                    // Closes the refresh header after a 2000 ms delay, without waiting for the
                    // likes request started above to return.
                    if (this.refreshLayout != null) {
                        this.refreshLayout.finishRefresh(2000);
                    }
                });
            }

        } else {

            final TabLayout tabLayout = this.tabLayout;
            if (tabLayout != null) {
                // Uses the stored listener field so the instance added earlier is the one removed.
                tabLayout.removeOnTabSelectedListener(this.onTabSelectedListener);
            }

            final View likesLayout = this.likesLayout;
            if (likesLayout != null) {
                likesLayout.setOnClickListener(null);
            }

            final SmartRefreshLayout refreshLayout = this.refreshLayout;
            if (refreshLayout != null) {
                refreshLayout.setOnRefreshListener(null);
            }
        }
    }

    /**
     * Shows the page for a key in page_box, reusing an existing fragment under that page's tag or
     * creating a new one. Example: with active "chatbox", setPage("gifts") sets active to "gifts",
     * looks up "gifts_box", and replaces the container with the found fragment or with
     * GiftsFragment.Companion.newInstance() under that tag.
     */
    private final void setPage(String page) {

        // Null or unknown keys fall back to chatbox, so active only ever receives one of the five
        // keys here.
        if (page == null || !Arrays.asList("chatbox", "guests", "gifts", "kisses", "winks").contains(page)) {
            page = "chatbox";
        }

        // Asking for the page already shown returns before any transaction, so its fragment is not
        // replaced or rebuilt.
        if (this.active != null && Intrinsics.areEqual(this.active, page)) {
            return;
        }

        // Set before building the transaction, because the switch below reads active rather than
        // page.
        this.active = page;

        final FragmentManager fm = requireActivity().getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fm, "getSupportFragmentManager(...)");
        final FragmentTransaction ft = fm.beginTransaction();

        // Only the variable for the chosen page is ever assigned.
        Fragment chatbox = null, winks = null, kissesForMe = null, gifts = null, guests = null;

        final String str = active;
        if (str != null) {
            switch (str) {
                case "chatbox": {
                    chatbox = fm.findFragmentByTag("chat_box");
                    if (chatbox instanceof ChatboxFragment found) {
                        chatbox = found;
                    } else {
                        chatbox = null;
                    }

                    // The tag given here is the one that onResume, onPause and the refresh handler
                    // search for later; changing it in one place breaks those lookups.
                    ft.replace(R.id.page_box, chatbox == null ? ChatboxFragment.Companion.newInstance() : chatbox,
                            "chat_box");

                };break;

                case "winks": {
                    winks = fm.findFragmentByTag("winks_box");
                    if (winks instanceof WinksFragment found) {
                        winks = found;
                    } else {
                        winks = null;
                    }

                    ft.replace(R.id.page_box, winks == null ? WinksFragment.Companion.newInstance() : winks,
                            "winks_box");

                };break;

                case "kisses": {
                    kissesForMe = fm.findFragmentByTag("f0");
                    if (kissesForMe instanceof KissesForMeFragment found) {
                        kissesForMe = found;
                    } else {
                        kissesForMe = null;
                    }

                    // Kisses is created with a null argument to its factory and stored under the
                    // tag "f0".
                    ft.replace(R.id.page_box, kissesForMe == null ? KissesForMeFragment.Companion.newInstance(null) : kissesForMe, "f0");
                };break;

                case "gifts": {
                    gifts = fm.findFragmentByTag("gifts_box");
                    if (gifts instanceof GiftsFragment found) {
                        gifts = found;
                    } else {
                        gifts = null;
                    }

                    ft.replace(R.id.page_box, gifts == null ? GiftsFragment.Companion.newInstance() : gifts,
                            "gifts_box");
                };break;

                case "guests": {
                    guests = fm.findFragmentByTag("guests_box");
                    if (guests instanceof GuestsFragment found) {
                        guests = found;
                    } else {
                        guests = null;
                    }

                    ft.replace(R.id.page_box, guests == null ? GuestsFragment.Companion.newInstance() : guests,
                            "guests_box");

                }; break;
            };
        }

        // commit only schedules the transaction; the new fragment appears in page_box once the
        // fragment manager runs it.
        ft.commit();
    }

    /**
     * Binds the views, installs a MaterialHeader on the refresh layout and hides the likes banner
     * until populate reports a positive count. It then adds five tabs in a fixed order: chatbox,
     * guests, gifts, kisses, winks. Each tab is tagged with its page key and labelled from
     * LanguagePages.
     */
    private final void setupUI(View view) {

        refreshLayout = view.findViewById(R.id.refreshLayout);
        if (refreshLayout != null) {
            refreshLayout.setRefreshHeader(new MaterialHeader(requireContext(), null));
        }
        this.likesLayout = view.findViewById(R.id.likes_layout);
        this.likesText = view.findViewById(R.id.likes_text);

        RelativeLayout relativeLayout = this.likesLayout;
        if (relativeLayout != null) {
            // Hidden from the start so the banner never shows before a count arrives.
            relativeLayout.setVisibility(View.GONE);
        }

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        this.tabLayout = tabLayout;

        if (tabLayout != null) {
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setTag("chatbox");
            newTab.setText(LanguagePages.get("bottom_menu_messages"));
            tabLayout.addTab(newTab);
        }

        tabLayout = this.tabLayout;
        if (tabLayout != null) {
            TabLayout.Tab newTab2 = tabLayout.newTab();
            newTab2.setTag("guests");
            newTab2.setText(LanguagePages.get("guests"));
            tabLayout.addTab(newTab2);
        }

        tabLayout = this.tabLayout;
        if (tabLayout != null) {
            TabLayout.Tab newTab3 = tabLayout.newTab();
            newTab3.setTag("gifts");
            newTab3.setText(LanguagePages.get("gifts"));
            tabLayout.addTab(newTab3);
        }

        tabLayout = this.tabLayout;
        if (tabLayout != null) {
            TabLayout.Tab newTab4 = tabLayout.newTab();
            newTab4.setTag("kisses");
            newTab4.setText(LanguagePages.get("kisses"));
            tabLayout.addTab(newTab4);
        }

        tabLayout = this.tabLayout;
        if (tabLayout != null) {
            TabLayout.Tab newTab5 = tabLayout.newTab();
            newTab5.setTag("winks");
            newTab5.setText(LanguagePages.get("winks"));
            tabLayout.addTab(newTab5);
        }

        final TabLayout tabLayout2 = this.tabLayout;
        // The first child of a TabLayout holds the tab views; the instanceof check below means
        // dividers are simply skipped if it is not a LinearLayout.
        final View child = tabLayout2 != null ? tabLayout2.getChildAt(0) : null;

        // Draw dividers between the tabs
        if (child instanceof LinearLayout linearLayout) {
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ContextCompat.getColor(requireActivity(), R.color.navigation_divider));
            // A 2 by 1 pixel solid shape; between horizontally laid out tabs its width makes each
            // divider 2 px wide.
            gradientDrawable.setSize(2, 1);

            // Insets each divider by 10 px at both ends along its length.
            linearLayout.setDividerPadding(10);
            linearLayout.setDividerDrawable(gradientDrawable);
        }
    }

    /**
     * Order matters here. The view is inflated and bound first, then the new-matches fragment is
     * placed and the chatbox page is shown. The likes request and the texts follow, and listeners
     * are wired last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        super.onCreateView(inflater, container, savedInstance);

        final View view = inflater.inflate(R.layout.messages, container, false);
        Intrinsics.checkNotNull(view);
        setupUI(view);

        final FragmentManager fm = requireActivity().getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        // An existing new-matches fragment is reused under its tag, so recreating this view does
        // not create a second one.
        Fragment newM = requireActivity().getSupportFragmentManager().findFragmentByTag("new_matches_box");
        if (newM instanceof NewMatchesFragment newMatches) {
            newM = newMatches;
        } else {
            newM = null;
        }

        ft.replace(R.id.new_matches_box, newM == null ? NewMatchesFragment.Companion.newInstance() : newM, "new_matches_box");
        ft.setReorderingAllowed(true);
        ft.commit();

        // When this fragment outlives its view with active already "chatbox", setPage returns
        // early and page_box is not refilled; if another page was active, chatbox replaces it.
        setPage("chatbox");
        // setTexts runs before the asynchronous likes response, so on first creation the banner
        // text shows a count of 0. The banner itself stays hidden until the response arrives.
        populate();
        setTexts();

        addOrDeleteEvents(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the listeners added in onCreateView; the view fields still hold the old views
        // until setupUI rebinds them.
        addOrDeleteEvents(false);
    }

    /**
     * Undoes onPause. The new-matches fragment is attached only if it is detached, while the
     * fragment for the active page is attached whenever it is found under its tag.
     */
    @Override
    public void onResume() {
        super.onResume();

        final FragmentManager fm = requireActivity().getSupportFragmentManager();

        Fragment newM = fm.findFragmentByTag("new_matches_box");
        if (newM instanceof NewMatchesFragment newMatches) {
            newM = newMatches;
        } else {
            newM = null;
        }

        if (newM != null && newM.isDetached()) {
            fm.beginTransaction().attach(newM).commit();
        }

        String str = active;
        Fragment fragment = null;

        if (str != null) switch (str) {
            case "chatbox": {

                fragment = fm.findFragmentByTag("chat_box");
                if (fragment instanceof ChatboxFragment found) {
                    fragment = found;
                } else {
                    fragment = null;
                }

                if (fragment != null) {
                    fm.beginTransaction().attach(fragment).commit();
                }
            };break;

            case "winks": {
                fragment = fm.findFragmentByTag("winks_box");
                if (fragment instanceof WinksFragment found) {
                    fragment = found;
                } else {
                    fragment = null;
                }

                if (fragment != null) {
                    fm.beginTransaction().attach(fragment).commit();
                }
            };break;

            case "kisses": {
                fragment = fm.findFragmentByTag("f0");
                if (fragment instanceof KissesForMeFragment found) {
                    fragment = found;
                } else {
                    fragment = null;
                }

                if (fragment != null) {
                    fm.beginTransaction().attach(fragment).commit();
                }
            };break;

            case "gifts": {
                fragment = fm.findFragmentByTag("gifts_box");
                if (fragment instanceof GiftsFragment found) {
                    fragment = found;
                } else {
                    fragment = null;
                }

                if (fragment != null) {
                    fm.beginTransaction().attach(fragment).commit();
                }
            };break;

            case "guests": {
                fragment = fm.findFragmentByTag("guests_box");
                if (fragment instanceof GuestsFragment found) {
                    fragment = found;
                } else {
                    fragment = null;
                }

                if (fragment != null) {
                    fm.beginTransaction().attach(fragment).commit();
                }
            };break;
        }
    }

    /**
     * Detaches the new-matches fragment and the fragment for the active page. Detaching tears down
     * their views but leaves them in the fragment manager, so the tag lookups in onResume still
     * find them.
     */
    @Override
    public void onPause() {
        super.onPause();

        final FragmentManager fm = requireActivity().getSupportFragmentManager();

        Fragment newM = fm.findFragmentByTag("new_matches_box");
        if (newM instanceof NewMatchesFragment newMatches) {
            newM = newMatches;
        } else {
            newM = null;
        }

        if (newM != null) {
            fm.beginTransaction().detach(newM).commit();
        }

        // As in setPage, only the variable for the active page is used.
        Fragment chatbox = null, winks = null, kissesForMe = null, gifts = null, guests = null;
        final String str = active;
        if (str != null) switch (str) {
            case "chatbox": {
                chatbox = fm.findFragmentByTag("chat_box");
                if (chatbox instanceof ChatboxFragment found) {
                    chatbox = found;
                } else {
                    chatbox = null;
                }

                if (chatbox != null) {
                    fm.beginTransaction().detach(chatbox).commit();
                }
            };break;

            case "winks": {
                winks = fm.findFragmentByTag("winks_box");
                if (winks instanceof WinksFragment found) {
                    winks = found;
                } else {
                    winks = null;
                }

                if (winks != null) {
                    fm.beginTransaction().detach(winks).commit();
                }

            };break;

            case "kisses": {
                kissesForMe = fm.findFragmentByTag("f0");
                if (kissesForMe instanceof KissesForMeFragment found) {
                    kissesForMe = found;
                } else {
                    kissesForMe = null;
                }

                if (kissesForMe != null) {
                    fm.beginTransaction().detach(kissesForMe).commit();
                }
            };break;

            case "gifts": {
                gifts = fm.findFragmentByTag("gifts_box");
                if (gifts instanceof GiftsFragment found) {
                    gifts = found;
                } else {
                    gifts = null;
                }

                if (gifts != null) {
                    fm.beginTransaction().detach(gifts).commit();
                }
            };break;

            case "guests": {
                guests = fm.findFragmentByTag("guests_box");
                if (guests instanceof GuestsFragment found) {
                    guests = found;
                } else {
                    guests = null;
                }

                if (guests != null) {
                    fm.beginTransaction().detach(guests).commit();
                }
            };
            break;
        }
    }

    /**
     * Asks LikeMeApiClient for users who liked the current user, passing 1 as the first argument;
     * only the returned count is used, the users array is ignored.
     */
    private final void populate() {
        if (!this.locked) {
            this.locked = true;

            // The flag is raised before the call, so a second populate, such as from a quick
            // refresh, is dropped until the response arrives.
            LikeMeApiClient.likedMe(1, new LikeMeApiClient.LikedMeResponse() {
                @Override
                public void onSuccess(User[] users, int count) {
                    Intrinsics.checkNotNullParameter(users, "users");

                    setLikesCount(count);
                    setTexts();

                    // Positive counts show the banner and zero hides it; for example, a count of
                    // 150 shows the banner with "99+".
                    if (getLikesCount() > 0) {

                        View likesLayout = MessagesFragment.this.likesLayout;
                        if (likesLayout != null) {
                            likesLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        View likesLayout2 = MessagesFragment.this.likesLayout;
                        if (likesLayout2 != null) {
                            likesLayout2.setVisibility(View.GONE);
                        }
                    }

                    // Cleared at the end of success and in onFailure alike, so a later refresh can
                    // send a new request.
                    setLocked(false);
                }

                @Override
                public void onFailure(String[] errors) {
                    Intrinsics.checkNotNullParameter(errors, "errors");
                    setLocked(false);
                }
            });
        }
    }

    /**
     * The title is set only when the host is HomeActivity; a detached fragment, such as one left
     * before the likes request returns, has none.
     */
    public final void setTexts() {

        ActionBar supportActionBar = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            AppCompatActivity appCompatActivity = (HomeActivity) activity;
            supportActionBar = appCompatActivity.getSupportActionBar();
        }

        if (supportActionBar != null) {
            supportActionBar.setTitle(LanguagePages.get("page_messages"));
        }

        TextView textView = this.likesText;

        if (textView != null) {
            // Replaces the "[count]" placeholder in the localized text: 42 gives "42", and 100 or
            // more gives "99+".
            textView.setText(LanguagePages.get("liked_text").replace("[count]", this.likesCount < 100 ? String.valueOf(this.likesCount) : "99+"));
        }
    }

    /**
     * Returns an empty extras set in place of the fragment's default one, so ViewModel factories
     * get no extras from this fragment.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    public final String getActive() {
        return this.active;
    }

    /**
     * Changes the key without touching page_box. If it is set to a page's key, a later setPage
     * with that key returns early and shows nothing new.
     */
    public final void setActive(String active) {
        this.active = active;
    }
}
