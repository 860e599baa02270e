/*
 * Builds the settings screen from R.xml.preferences, keeps references to its categories and
 * entries, and sends taps to navigation, dialogs and settings writes. onCreatePreferences looks up
 * every entry by key, fills summaries and switch states from AuthHelper, LanguagesHelper and
 * SettingsHelper, and removes catalog entries whose module is not active. onResume attaches
 * listeners and onPause clears them through addOrRemoveEvent, so entries react only while the
 * fragment is resumed. Click handlers live in the companion object and take the fragment as an
 * argument, which lets them reach the owning SettingsActivity through its activity field.
 */
package ru.privalix.app.activities

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference

import ru.privalix.app.R
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.LanguagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.dialogs.SelectLanguageDialogFragment
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Language

import java.util.concurrent.CompletableFuture

/**
 * The SettingsActivity passed in is the activity that every handler navigates from, shows dialogs
 * on and runs UI work on.
 */
class SettingsFragment(private val activity: SettingsActivity) : PreferenceFragmentCompat(),
    Preference.OnPreferenceChangeListener {
    /**
     * Shows the progress indicator and stores the chosen language id as active. It then
     * reinitialises the application with a future and hides the progress when that future
     * completes. A language whose id is null only shows the progress.
     */
    fun changeLanguage(language: Language) {
        Utils.showProgress()
        val id = language.id
        if (id != null) {
            LanguagesHelper.setActiveLanguage(id)
            // Only completion matters here: the Boolean result is ignored. thenAccept runs only on
            // normal completion, and runOnUiThread is needed because completion may come from a
            // background thread.
            val callback = CompletableFuture<Boolean>()
            // Hide the progress once the application has been reinitialised
            callback.thenAccept { _: Boolean? -> activity.runOnUiThread { Utils.hideProgress() } }
            // The safe call means that init is skipped when getInstance returns null.
            ApplicationHelper.getInstance()?.init(callback)
        }
    }

    /**
     * Passing true installs each listener and passing false sets each one back to null. Entries
     * not found in the XML stay null and are skipped. Each lambda hands this fragment to a
     * companion function. Click handlers that return false let the preference's default click
     * handling still run. For change listeners, the Boolean decides whether the switch accepts its
     * new value.
     */
    fun addOrRemoveEvent(add: Boolean) {
        if (add) {
            if (emailPref != null) emailPref!!.setOnPreferenceClickListener { openChangeEmail(this, it) }
            if (passwordPref != null) passwordPref!!.setOnPreferenceClickListener { openChangePassword(this, it) }
            if (languagePref != null) languagePref!!.setOnPreferenceClickListener { openLanguageSelector(this, it) }
            if (logoutPref != null) logoutPref!!.setOnPreferenceClickListener { preference: Preference ->
                NavigationHelper.logout(
                    activity
                )
                // Returning false leaves the click unconsumed, as the other click handlers do.
                false
            }

            // The returned Boolean decides whether the switch keeps its toggled state. Both save
            // functions return true.
            if (notificatiionsEmailPref != null) notificatiionsEmailPref!!.setOnPreferenceChangeListener { preference, newValue ->
                saveEmailNotification(preference, newValue)
            }
            if (notificatiionsPushPref != null) notificatiionsPushPref!!.setOnPreferenceChangeListener { preference, newValue ->
                savePushSettings(preference, newValue)
            }

            if (mediaPermissionsPref != null) mediaPermissionsPref!!.setOnPreferenceClickListener { openMediaPermissions(this, it) }
            if (favoritesPref != null) favoritesPref!!.setOnPreferenceClickListener { openFavorites(this, it) }
            if (friendsPref != null) friendsPref!!.setOnPreferenceClickListener { openFriends(this, it) }
            if (blacklistPref != null) blacklistPref!!.setOnPreferenceClickListener { openBlacklist(this, it) }

            if (feedbackPref != null) feedbackPref!!.setOnPreferenceClickListener { openTickets(this, it) }
            if (clearCachePref != null) clearCachePref!!.setOnPreferenceClickListener { confirmClearCache(this, it) }
            if (deleteAccountPref != null) deleteAccountPref!!.setOnPreferenceClickListener { openDeleteAccount(this, it) }
        } else {
            // Clearing listeners while paused stops taps on a hidden screen from navigating or
            // writing settings.
            if (emailPref != null) emailPref!!.setOnPreferenceClickListener(null)
            if (passwordPref != null) passwordPref!!.setOnPreferenceClickListener(null)
            if (languagePref != null) languagePref!!.setOnPreferenceClickListener(null)
            if (logoutPref != null) logoutPref!!.setOnPreferenceClickListener(null)

            if (notificatiionsEmailPref != null) notificatiionsEmailPref!!.setOnPreferenceChangeListener(null)
            if (notificatiionsPushPref != null) notificatiionsPushPref!!.setOnPreferenceChangeListener(null)

            if (mediaPermissionsPref != null) mediaPermissionsPref!!.setOnPreferenceClickListener(
                null
            )
            if (favoritesPref != null) favoritesPref!!.setOnPreferenceClickListener(null)
            if (friendsPref != null) friendsPref!!.setOnPreferenceClickListener(null)
            if (blacklistPref != null) blacklistPref!!.setOnPreferenceClickListener(null)

            if (feedbackPref != null) feedbackPref!!.setOnPreferenceClickListener(null)
            if (clearCachePref != null) clearCachePref!!.setOnPreferenceClickListener(null)
            if (deleteAccountPref != null) deleteAccountPref!!.setOnPreferenceClickListener(null)
        }
    }

    /**
     * Passing rootKey through lets a nested screen be shown from the same XML. The nullable casts
     * give null for a key that is absent, but throw ClassCastException if a key maps to a
     * preference of another type.
     */
    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)

        accountCategory = findPreference<Preference?>("CategoryAccount_key") as PreferenceCategory?
        emailPref = findPreference<Preference?>("email_key")
        passwordPref = findPreference<Preference?>("password_key")
        languagePref = findPreference<Preference?>("language_key")
        logoutPref = findPreference<Preference?>("logout_key")

        notificationsCategory = findPreference<Preference?>("CategoryNotifications_key") as PreferenceCategory?
        notificatiionsEmailPref =
            findPreference<Preference?>("notifications_email_key") as SwitchPreference?
        notificatiionsPushPref =
            findPreference<Preference?>("notifications_push_key") as SwitchPreference?

        catalogsCategory = findPreference<Preference?>("CategoryCatalogs_key") as PreferenceCategory?
        mediaPermissionsPref = findPreference<Preference?>("media_permissions_key")
        favoritesPref = findPreference<Preference?>("favorites_key")
        friendsPref = findPreference<Preference?>("friends_key")
        blacklistPref = findPreference<Preference?>("blacklist_key")

        infoCategory = findPreference<Preference?>("CategoryInfo_key") as PreferenceCategory?
        feedbackPref = findPreference<Preference?>("feedback_key")
        clearCachePref = findPreference<Preference?>("clear_cache_key")
        deleteAccountPref = findPreference<Preference?>("delete_account_key")

        // The email entry's summary shows the current account email.
        if (emailPref != null) emailPref!!.setSummary(AuthHelper.email)
        // When there is no active language, the summary is set to null and the entry shows none.
        if (languagePref != null) languagePref!!.setSummary(LanguagesHelper.getActiveLanguage()?.name)

        if (notificatiionsEmailPref != null) notificatiionsEmailPref!!.setChecked(
            SettingsHelper.emailNotification
        )
        // The push switch is on if either flag is on. For example, pushMessages true and
        // pushViewProfile false shows it checked. Toggling it then writes the same value to both
        // flags through savePushSettings.
        if (notificatiionsPushPref != null) notificatiionsPushPref!!.setChecked(
            SettingsHelper.pushMessages || SettingsHelper.pushViewProfile
        )

        // Catalog entries are removed only when their module name is missing from activeModules.
        // The field still keeps the removed preference, so later listener and title calls act on
        // an entry that is no longer on screen. The blacklist entry is never removed.
        if (!SettingsHelper.activeModules.contains("media")) {
            if (mediaPermissionsPref != null && catalogsCategory != null) catalogsCategory!!.removePreference(
                mediaPermissionsPref!!
            )
        }
        if (!SettingsHelper.activeModules.contains("favourites")) {
            if (favoritesPref != null && catalogsCategory != null) catalogsCategory!!.removePreference(
                favoritesPref!!
            )
        }
        if (!SettingsHelper.activeModules.contains("friendlist")) {
            if (friendsPref != null && catalogsCategory != null) catalogsCategory!!.removePreference(
                friendsPref!!
            )
        }
    }

    /**
     * super runs first, then listeners are cleared. Any exception from either step is logged and
     * swallowed, so it does not propagate out of the lifecycle call.
     */
    override fun onPause() {
        try {
            super.onPause()
            this.addOrRemoveEvent(false)
        } catch (e: Exception) {
            Log.e("DATINGAPP", "exception", e)
        }
    }

    /**
     * This mirrors onPause: listeners are attached each time the fragment resumes, so after every
     * pause the handlers are installed again.
     */
    override fun onResume() {
        try {
            super.onResume()
            this.addOrRemoveEvent(true)
        } catch (e: Exception) {
            Log.e("DATINGAPP", "exception", e)
        }
    }

    /**
     * setPreferencesFromResource leads here. Only direct children of the screen, which are the
     * categories, are changed; entries nested inside categories keep their own setting. A null
     * screen is only passed on to super.
     */
    override fun setPreferenceScreen(preferenceScreen: PreferenceScreen?) {
        super.setPreferenceScreen(preferenceScreen)
        if (preferenceScreen != null) {
            val count = preferenceScreen.preferenceCount
            for (i in 0..<count) {
                val pref = preferenceScreen.getPreference(i)
                // Clear the icon space flag on each top-level preference; the setter refreshes it
                pref.isIconSpaceReserved = false
            }
        }
    }

    /**
     * This rejects any change it receives because it returns false. No preference in this class
     * registers the fragment as its listener; the switches use their own lambdas instead.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        return false
    }

    /**
     * This replaces titles with texts from LanguagePages and is not called in this class. It works
     * only after onCreatePreferences has run, because before that every field is null and each
     * line is skipped.
     */
    fun setTexts() {
        if (accountCategory != null) accountCategory!!.setTitle(LanguagePages.get("page_account"))
        if (emailPref != null) emailPref!!.setTitle(LanguagePages.get("email"))
        if (passwordPref != null) passwordPref!!.setTitle(LanguagePages.get("password"))
        // The password summary is a fixed label text, not the stored value.
        if (passwordPref != null) passwordPref!!.setSummary(LanguagePages.get("change"))
        if (languagePref != null) languagePref!!.setTitle(LanguagePages.get("language"))
        if (logoutPref != null) logoutPref!!.setTitle(LanguagePages.get("logout"))

        if (notificationsCategory != null) notificationsCategory!!.setTitle(LanguagePages.get("notifications"))
        if (notificatiionsEmailPref != null) notificatiionsEmailPref!!.setTitle(LanguagePages.get("email_notifications"))
        if (notificatiionsPushPref != null) notificatiionsPushPref!!.setTitle(LanguagePages.get("text_push_notifications"))

        if (catalogsCategory != null) catalogsCategory!!.setTitle(LanguagePages.get("catalogs"))
        if (mediaPermissionsPref != null) mediaPermissionsPref!!.setTitle(LanguagePages.get("media_permissions"))
        if (favoritesPref != null) favoritesPref!!.setTitle(LanguagePages.get("favourites"))
        if (friendsPref != null) friendsPref!!.setTitle(LanguagePages.get("page_friends"))
        if (blacklistPref != null) blacklistPref!!.setTitle(LanguagePages.get("blacklist"))

        if (infoCategory != null) infoCategory!!.setTitle(LanguagePages.get("info"))
        if (feedbackPref != null) feedbackPref!!.setTitle(LanguagePages.get("text_feedback"))
        if (clearCachePref != null) clearCachePref!!.setTitle(LanguagePages.get("clear_cache"))
        if (deleteAccountPref != null) deleteAccountPref!!.setTitle(LanguagePages.get("delete_account"))
    }

    /**
     * Returning empty extras means that view model factories using this fragment's defaults get no
     * application or saved-state owner from the extras.
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() {
            return CreationExtras.Empty
        }

    companion object {
        /**
         * Each open handler forwards the owning activity to NavigationHelper and returns false,
         * which leaves the preference's default click handling in place.
         */
        private fun openChangeEmail(fragment: SettingsFragment, preference: Preference?): Boolean {
            NavigationHelper.changeEmail(fragment.activity)
            return false
        }

        private fun openChangePassword(fragment: SettingsFragment, preference: Preference?): Boolean {
            NavigationHelper.changePassword(fragment.activity)
            return false
        }

        private fun openTickets(fragment: SettingsFragment, preference: Preference?): Boolean {
            NavigationHelper.tickets(fragment.activity)
            return false
        }

        /**
         * The dialog is built only while the fragment is added and not detached, and otherwise the
         * tap does nothing. Because it is not cancelable, back or an outside tap cannot close it,
         * so only OK or Cancel does. OK calls the activity's clearCache before dismissing.
         */
        private fun confirmClearCache(fragment: SettingsFragment, preference: Preference?): Boolean {
            if (fragment.isAdded && !fragment.isDetached) {
                val builder = AlertDialog.Builder(fragment.activity)
                builder.setTitle(LanguagePages.get("confirm_change_email_title"))
                builder.setMessage(LanguagePages.get("confirm_clear_cache"))
                builder.setCancelable(false)
                        .setPositiveButton(LanguagePages.get("ok")) { innerDialog: DialogInterface?, id: Int ->
                            fragment.activity.clearCache()
                            innerDialog!!.dismiss()
                        }
                        .setNegativeButton(LanguagePages.get("cancel")) { innerDialog: DialogInterface?, id: Int -> innerDialog!!.dismiss() }
                val confirmDialog = builder.create()
                confirmDialog.show()
            }
            return false
        }

        private fun openDeleteAccount(fragment: SettingsFragment, preference: Preference?): Boolean {
            NavigationHelper.deleteAccount(fragment.activity)
            return false
        }

        /**
         * A null selection is ignored. Any exception from creating or showing the dialog is passed
         * to Report.crash and swallowed, so the tap just does nothing visible. One example is a
         * fragment transaction after state has been saved.
         */
        private fun openLanguageSelector(fragment: SettingsFragment, preference: Preference?): Boolean {
            try {
                SelectLanguageDialogFragment.newInstance(object : SelectLanguageDialogFragment.OnSelectListener {
                    override fun onSelect(language: Language?) {
                        if (language != null) fragment.changeLanguage(language)
                    }
                })
                        .show(fragment.activity.supportFragmentManager, "select_language")
            } catch (e: Exception) {
                Report.crash(e)
            }
            return false
        }

        /**
         * Convert.booleanValue turns the switch's new value into the flag to save. Returning true
         * lets the switch keep the new state.
         */
        private fun saveEmailNotification(preference: Preference?, newValue: Any?): Boolean {
            SettingsHelper.saveEmailNotification(Convert.booleanValue(newValue))
            return true
        }

        /**
         * Both push flags get the same value, which is why the single switch can show them as one
         * setting.
         */
        private fun savePushSettings(preference: Preference?, newValue: Any?): Boolean {
            SettingsHelper.pushMessages = Convert.booleanValue(newValue)
            SettingsHelper.pushViewProfile = Convert.booleanValue(newValue)
            return true
        }

        private fun openMediaPermissions(fragment: SettingsFragment, preference: Preference?): Boolean {
            NavigationHelper.mediaPermissions(fragment.activity)
            return false
        }

        private fun openFavorites(fragment: SettingsFragment, preference: Preference?): Boolean {
            NavigationHelper.favorites(fragment.activity)
            return false
        }

        private fun openFriends(fragment: SettingsFragment, preference: Preference?): Boolean {
            NavigationHelper.friends(fragment.activity)
            return false
        }

        private fun openBlacklist(fragment: SettingsFragment, preference: Preference?): Boolean {
            NavigationHelper.blacklist(fragment.activity)
            return false
        }
    }

    /**
     * These fields are null until onCreatePreferences fills them, and they stay null when a key is
     * missing from the XML. Every use checks them first.
     */
    private var accountCategory: PreferenceCategory? = null
    private var emailPref: Preference? = null
    private var passwordPref: Preference? = null
    private var languagePref: Preference? = null
    private var logoutPref: Preference? = null

    private var notificationsCategory: PreferenceCategory? = null
    private var notificatiionsEmailPref: SwitchPreference? = null
    private var notificatiionsPushPref: SwitchPreference? = null

    private var catalogsCategory: PreferenceCategory? = null
    private var mediaPermissionsPref: Preference? = null
    private var favoritesPref: Preference? = null
    private var friendsPref: Preference? = null
    private var blacklistPref: Preference? = null

    private var infoCategory: PreferenceCategory? = null
    private var feedbackPref: Preference? = null
    private var clearCachePref: Preference? = null
    private var deleteAccountPref: Preference? = null
}
