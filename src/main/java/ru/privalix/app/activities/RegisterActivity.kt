/*
 * Runs the sign-up screen: it gathers user type, looking-for type, nickname, email, password, a
 * birthday from an embedded SelectDateFragment and a location from an autocomplete dialog, then
 * validates them and submits a registration. onCreate builds the widgets, bounds the birthday
 * picker by the configured age range and reads the social flag and prefilled email from the intent
 * extras. A social sign-up is passed to UsersConnections with the intent extras. An email sign-up
 * goes to UsersApiClient and, if the server reports auth, logs in. Click listeners are attached in
 * onResume and removed in onPause, and setLangs fills all texts again on each language change
 * event.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.google.android.material.textfield.TextInputLayout

import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.UsersConnections
import ru.privalix.app.helpers.dialogs.LocationAutocompleteDialogFragment
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.helpers.utils.Validation
import ru.privalix.app.helpers.widgets.FlexBoxRadioGroup
import ru.privalix.app.helpers.widgets.LookingUserTypesWidget
import ru.privalix.app.helpers.widgets.UserTypesWidget
import ru.privalix.app.models.LookingUserTypes
import ru.privalix.app.models.UserTypes

import java.util.concurrent.CompletableFuture

class RegisterActivity : BaseActivity() {
    private var mUserTypeView: FlexBoxRadioGroup? = null
    private var mLookingForView: FlexBoxRadioGroup? = null

    /**
     * Age bounds for the birthday picker, filled in onCreate. They fall back to 18 and 80 only
     * when the "properties" setting is missing. If properties exist but have no age entry, both
     * stay 0.
     */
    private var maxAge = 0
    private var minAge = 0

    private var usernameField: TextInputLayout? = null
    private var emailField: TextInputLayout? = null
    private var passwordField: TextInputLayout? = null

    /**
     * Its edit text shows the chosen city name, and its click handler either clears the location
     * or opens the autocomplete dialog.
     */
    var locationField: TextInputLayout? = null

    /**
     * Together these three decide whether a location is chosen: an empty code and non-positive ids
     * mean none. They are sent as country_code/region_id/city_id for social sign-up and as
     * id_country/id_region/id_city for email sign-up.
     */
    var countryCode: String? = ""
    var regionId: Int? = 0
    var cityId: Int? = 0

    /**
     * Starts empty and is passed as the picker's initial value. attemptRegister overwrites it from
     * the date fragment before building the request.
     */
    private var birthday: String? = ""

    private var confirmationLabel: TextView? = null
    private var privacyLabel: TextView? = null
    private var confirmationField: CheckBox? = null

    /**
     * Guards against opening a second location dialog. It is cleared by a selection, an empty
     * selection or a cancel.
     */
    private var locationFormOpen = false
    private var mSignUpButton: Button? = null

    /**
     * Set from the "social" intent extra. It hides the password box, skips password validation,
     * blanks the title, shows "btn_save" and sends the request through UsersConnections.
     */
    private var social = false
    override var isBackNavigation = true

    /**
     * Called with true from onResume and false from onPause, so the button and label taps react
     * only while the screen is resumed.
     */
    private fun addOrDeleteEvents(isAdd: Boolean) {
        if (isAdd) {
            mSignUpButton?.setOnClickListener { attemptRegister() }
            confirmationLabel?.setOnClickListener { NavigationHelper.terms(this) }
            privacyLabel?.setOnClickListener { NavigationHelper.privacy(this) }
        } else {
            mSignUpButton?.setOnClickListener(null)
            confirmationLabel?.setOnClickListener(null)
            privacyLabel?.setOnClickListener(null)
        }
    }

    /**
     * Runs the checks in the order password, email, username, each overwriting focusView. The
     * field that ends up focused is therefore the topmost failing one, for example the username
     * when both email and username are invalid. The terms checkbox is only looked at once every
     * field passes.
     */
    private fun attemptRegister() {
        usernameField?.error = null
        emailField?.error = null
        passwordField?.error = null

        Utils.hideKeyboard(this@RegisterActivity)

        val username: CharSequence = if (usernameField?.editText != null) Convert.stringValue(
            usernameField!!.editText!!.text
        ) else ""
        val email = if (emailField?.editText != null) Convert.stringValue(
            emailField!!.editText!!.text
        ) else ""
        val password = if (passwordField?.editText != null) Convert.stringValue(
            passwordField!!.editText!!.text
        ) else ""

        // The default stays if no radio is checked, the checked view has no tag, or the lookup
        // throws.
        var user_type = "male"
        try {
            val checkedId = mUserTypeView?.checkedRadioButtonId
            if (checkedId != null) {
                val value = mUserTypeView?.findViewById<View>(checkedId)?.tag
                user_type = Convert.stringValue(value ?: "male")
            }
        } catch (e: Exception) {
            //ignore
        }

        var looking_for = "female"
        try {
            val checkedId = mLookingForView?.checkedRadioButtonId
            if (checkedId != null) {
                val value = mLookingForView?.findViewById<View>(checkedId)?.tag
                looking_for = Convert.stringValue(value ?: "female")
            }
        } catch (e: Exception) {
            //ignore
        }

        // Looked up by the same tag onCreate used to add it. If the fragment is absent, birthday
        // keeps its previous value, which is empty on first use.
        val fragment: SelectDateFragment? = supportFragmentManager.findFragmentByTag(
            SELECT_BIRHTDAY_BOX
        ) as SelectDateFragment?
        if (fragment != null) {
            birthday = Utils.formatDate(fragment.date, "yyyy-MM-dd")
        }

        var cancel = false
        var focusView: View? = null

        // Social sign-ups skip this check entirely. For email sign-ups an empty password is
        // rejected, and any other password is run through the validator.
        if (!social && (TextUtils.isEmpty(password) || !Validation.isPasswordValid(password))) {
            passwordField?.error = LanguagePages.get("error_invalid_password")
            focusView = passwordField
            cancel = true
        }

        if (TextUtils.isEmpty(email)) {
            emailField?.error = LanguagePages.get("error_field_required")
            focusView = emailField
            cancel = true
        } else if (!Validation.isEmailValid(email)) {
            emailField?.error = LanguagePages.get("error_invalid_email")
            focusView = emailField
            cancel = true
        }

        if (TextUtils.isEmpty(username)) {
            usernameField?.error = LanguagePages.get("error_field_required")
            focusView = usernameField
            cancel = true
        }

        // An unchecked or missing checkbox counts as not confirmed and produces the
        // "confirmation_required" snackbar instead of a request.
        val isConfirmation = confirmationField?.isChecked ?: false

        if (cancel) {
            focusView?.requestFocus()
        } else {
            if (isConfirmation) {
                mUserTypeView?.clearFocus()
                mLookingForView?.clearFocus()

                usernameField?.clearFocus()
                emailField?.clearFocus()
                passwordField?.clearFocus()
                mSignUpButton?.clearFocus()
                // The progress indicator stays up until a callback hides it, or until login's
                // result path hides it when auth is granted.
                Utils.showProgress()

                //create request data
                val dataRequest = HashMap<String, String>()
                dataRequest["user_type"] = user_type
                dataRequest["looking_user_type"] = looking_for
                // The trim predicate drops spaces and control characters at both ends, so "
                // bob\t" becomes "bob". The password is never trimmed.
                dataRequest["nickname"] = username.trim { it <= ' ' }.toString()
                dataRequest["email"] = email.trim { it <= ' ' }
                dataRequest["birth_date"] = birthday?.trim { it <= ' ' } ?: ""
                // Always "true", because this branch is reached only when the checkbox is checked.
                dataRequest["confirmation"] = "true"
                // The age preferences come from SettingsHelper, not from the minAge/maxAge picker
                // bounds read in onCreate.
                dataRequest["age_min"] = SettingsHelper.getAgeMin().toString()
                dataRequest["age_max"] = SettingsHelper.getAgeMax().toString()

                // A null code is sent as an empty string.
                val code = if (countryCode != null) countryCode!!.trim { it <= ' ' } else ""

                if (social) {
                    dataRequest["country_code"] = code
                    dataRequest["region_id"] = Convert.stringValue(regionId ?: 0)
                    dataRequest["city_id"] = Convert.stringValue(cityId ?: 0)

                    // The intent extras are forwarded so the social flow gets whatever the caller
                    // passed to this screen.
                    UsersConnections.register(this, dataRequest, intent.extras)
                } else {
                    dataRequest["password"] = password
                    dataRequest["id_country"] = code
                    dataRequest["id_region"] = Convert.stringValue(regionId ?: 0)
                    dataRequest["id_city"] = Convert.stringValue(cityId ?: 0)
                    // These are captured so the automatic login after a successful registration
                    // uses the same trimmed email and the untrimmed password.
                    val login_email = email.trim { it <= ' ' }
                    val login_password = password

                    UsersApiClient.register(dataRequest,
                        object : UsersApiClient.RegisterResponse {
                            override fun onSuccess(auth: Boolean, messages: Array<String>) {
                                MessagesHelper.getInstance()?.set(messages)

                                val params = HashMap<String, String>()
                                params["registration_type"] = "email"

                                //track action
                                AnalyticsHelper.trackEvent("new_registrations", params)

                                // When auth is true, the progress indicator is left visible and
                                // login hides it. Otherwise the user is sent to the confirmation
                                // screen.
                                if (auth) {
                                    login(login_email, login_password)
                                } else {
                                    Utils.hideProgress()
                                    NavigationHelper.confirm(this@RegisterActivity)
                                }
                            }

                            // Hides the progress indicator and shows the server's error strings in
                            // a snackbar, leaving the form as it was for another attempt.
                            override fun onError(errors: Array<String>) {
                                Utils.hideProgress()

                                NotificationHelper.snackbar(
                                    this@RegisterActivity,
                                    R.id.content,
                                    errors
                                )
                            }
                        })
                }
            } else {
                NotificationHelper.snackbar(
                    this@RegisterActivity,
                    R.id.content,
                    LanguagePages.get("confirmation_required")
                )
            }
        }
    }

    /**
     * Called at the end of onCreate and again on every ChangeLanguagePagesEvent, so each text it
     * sets must come from LanguagePages.
     */
    private fun setLangs() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(if (social) "" else LanguagePages.get("sign_up_now"))
        }

        val tvUserType = findViewById<TextView>(R.id.tvUserType)
        if (tvUserType != null) {
            tvUserType.text = LanguagePages.get("field_im")
        }

        val tvLookingFor = findViewById<TextView>(R.id.tvLookingFor)
        if (tvLookingFor != null) {
            tvLookingFor.text = LanguagePages.get("field_looking_for")
        }

        val tvLocation = findViewById<TextView>(R.id.tvLocation)
        if (tvLocation != null) {
            tvLocation.text = LanguagePages.get("field_location_register")
        }

        // The prompt is written as the field's text, not as a hint, so each call replaces any
        // location name already shown.
        if (locationField != null && locationField!!.editText != null)
            locationField!!.editText!!.setText(LanguagePages.get("enter_location"))

        val tvUserName = findViewById<TextView>(R.id.tvUserName)
        if (tvUserName != null) {
            tvUserName.text = LanguagePages.get("field_nickname")
        }

        val tvEmail = findViewById<TextView>(R.id.tvEmail)
        if (tvEmail != null) {
            tvEmail.text = LanguagePages.get("email")
        }

        val tvPassword = findViewById<TextView>(R.id.tvPassword)
        if (tvPassword != null) {
            tvPassword.text = LanguagePages.get("field_password")
        }

        val tvBirthday = findViewById<TextView>(R.id.tvBirthday)
        if (tvBirthday != null) {
            tvBirthday.text = LanguagePages.get("field_bd")
        }

        var confirmationText = LanguagePages.get("confirm_text")
        // The mask drops the alpha byte, so a resource color of 0xFF1E88E5 becomes "#1E88E5" for
        // the inline style.
        val color = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(this, R.color.link))
        // The placeholder is swapped for a colored span holding the lowercased
        // "terms_and_conditions" text. Locale.ROOT keeps the case mapping independent of the
        // device locale.
        confirmationText = confirmationText.replace(
            "[terms_and_conditions]",
            " <span style=\"color:" + color + ";\">" + LanguagePages.get("terms_and_conditions")
                .lowercase(Locale.ROOT) + "</span>"
        )

        val builder = SpannableStringBuilder()
        builder.append(
            HtmlCompat.fromHtml(
                confirmationText,
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        )

        if (confirmationLabel != null) {
            confirmationLabel!!.text = builder
        }

        if (mSignUpButton != null) {
            mSignUpButton!!.text = LanguagePages.get(if (social) "btn_save" else "btn_register")
        }

        if (privacyLabel != null) {
            privacyLabel!!.text = LanguagePages.get("privacy_policy")
        }
    }

    /**
     * Must run before the widgets are built and before onResume attaches listeners. Any id missing
     * from the layout leaves its field null, and the rest of the code tolerates that.
     */
    private fun setupUI() {
        mUserTypeView = findViewById(R.id.user_type)
        mLookingForView = findViewById(R.id.looking_for)
        usernameField = findViewById(R.id.username)
        emailField = findViewById(R.id.email)
        passwordField = findViewById(R.id.password)
        confirmationField = findViewById(R.id.confirmation)
        confirmationLabel = findViewById(R.id.tvConfirmation)
        privacyLabel = findViewById(R.id.tvPrivacy)
        mSignUpButton = findViewById(R.id.sign_up_button)
    }

    /**
     * The listener assigns countryCode, regionId and cityId before checking them. An empty
     * selection therefore still replaces them with null or 0, but it leaves the field text
     * untouched.
     */
    private fun showLocationForm() {
        locationFormOpen = true

        val dialog = LocationAutocompleteDialogFragment()
        dialog.onSelectListener = object : LocationAutocompleteDialogFragment.OnSelectListener { override fun onSelect(data: ru.privalix.app.models.City?) {
            countryCode = data?.countryCode
            regionId = data?.regionId
            cityId = data?.id

            if (countryCode.isNullOrEmpty() && (regionId ?: 0) <= 0 && (cityId ?: 0) <= 0) {
                locationFormOpen = false
                return
            }

            //update location
            val locationText = locationField?.editText
            if (locationText != null) {
                locationText.setText(data?.name ?: "")
            }

            //closing location form
            locationFormOpen = false
        } }
        dialog.onCancelListener = object : LocationAutocompleteDialogFragment.OnCancelListener { override fun onCancel() { locationFormOpen = false } }
        dialog.show(supportFragmentManager, dialog.tag)
    }

    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    /**
     * A logged-in user is redirected right away, and the return skips all widget, picker and
     * listener setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register)

        if (AuthHelper.isLogged()) {
            NavigationHelper.users(this)
            return
        }

        val properties = SettingsHelper.get("properties")
        if (properties != null) {
            val age = Utils.getMapItem(properties, "age")
            if (age != null) {
                if (age.containsKey("min")) {
                    minAge = Utils.getIntItem(age, "min")
                }
                if (age.containsKey("max")) {
                    maxAge = Utils.getIntItem(age, "max")
                }
            }
        } else {
            minAge = 18
            maxAge = 80
        }

        setupUI()

        // The default user type is the first key of the UserTypes map, or empty when the map is
        // missing or empty.
        var first_type = ""
        val types = UserTypes.getInstance()?.get()
            ?.keys?.toTypedArray<String?>() ?: arrayOf()
        if (types.size > 0) {
            first_type = types[0]!!
        }
        if (mUserTypeView != null) {
            UserTypesWidget(mUserTypeView!!, first_type, false)
        }

        if (mLookingForView != null) {
            var first_looking_type = ""
            val looking_types = LookingUserTypes.getInstance()?.get()
                ?.keys?.toTypedArray<String?>() ?: arrayOf()
            // With two or more looking types the second key is preselected, for example "b" from
            // keys [a, b, c]. With exactly one, that key is used.
            if (looking_types.size > 1) {
                first_looking_type = looking_types[1]!!
            } else if (looking_types.size > 0) {
                first_looking_type = looking_types[0]!!
            }
            LookingUserTypesWidget(mLookingForView!!, first_looking_type, false)
        }

        // Only the year is moved, so month and day stay today's. With current year Y, min 18 and
        // max 80, the picker range runs from today's date in Y−80 to today's date in Y−18.
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]

        calendar[Calendar.YEAR] = year - maxAge
        val startDate = calendar.time

        calendar[Calendar.YEAR] = year - minAge
        val endDate = calendar.time

        val bundle = Bundle()
        bundle.putString("value_date", birthday)
        bundle.putString("min_date", Utils.formatDate(startDate, "yyyy-MM-dd"))
        bundle.putString("max_date", Utils.formatDate(endDate, "yyyy-MM-dd"))

        bundle.putBoolean("year_asc", false)

        val fragment = SelectDateFragment()
        fragment.arguments = bundle

        val ft = supportFragmentManager.beginTransaction()
        // The fragment is added only when none with that tag exists, so recreating the activity
        // does not add a second date picker. The transaction is committed either way.
        if (supportFragmentManager.findFragmentByTag(SELECT_BIRHTDAY_BOX) == null) {
            ft.add(R.id.select_birthday_box, fragment, SELECT_BIRHTDAY_BOX)
        }
        ft.disallowAddToBackStack()
        ft.commit()

        locationField = findViewById(R.id.location)
        val locationText = locationField?.editText
        if (locationText != null) {
            // Tapping toggles the field. If any location part is set, all three are reset and the
            // text is cleared. Otherwise the dialog opens unless one is already open.
            locationText.setOnClickListener {
                locationText.clearFocus()

                if (!countryCode.isNullOrEmpty() || (regionId ?: 0) > 0 || (cityId ?: 0) > 0) {
                    countryCode = ""
                    regionId = 0
                    cityId = 0
                    locationText.setText("")

                    locationField?.setEndIconDrawable(R.drawable.ic_arrow_down)
                } else {
                    if (!locationFormOpen) {
                        locationField?.isEndIconCheckable = false
                        locationText.clearFocus()
                        showLocationForm()
                    }
                }
            }
            // The end icon reuses the text's click handler, so both behave identically.
            locationField?.setEndIconOnClickListener { locationText.performClick() }
        }

        // Without extras, social stays false and the email field stays empty.
        val parameters = this.intent.extras
        if (parameters != null) {
            social = parameters.getBoolean("social", false)

            emailField?.editText
                ?.setText(parameters.getString("email") ?: "")
        }

        if (social) {
            findViewById<LinearLayout>(R.id.password_box)?.visibility = View.GONE
        }

        setLangs()
    }


    /**
     * Runs on the main thread, so setLangs can safely update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setLangs()
    }

    /**
     * Clears the activity reference held by ApplicationHelper before detaching the listeners, and
     * onResume sets it back. Exceptions from detaching are swallowed.
     */
    public override fun onPause() {
        super.onPause()
        ApplicationHelper.instance?.activity = null

        try {
            addOrDeleteEvents(false)
        } catch (e: Exception) {
        }
    }

    public override fun onResume() {
        super.onResume()
        ApplicationHelper.instance?.activity = this

        try {
            addOrDeleteEvents(true)
        } catch (e: Exception) {
        }
    }

    /**
     * After a successful login, a CompletableFuture is handed to ApplicationHelper.init. Whoever
     * completes it decides the outcome: true starts the authenticated flow with the welcome flag
     * reset, and false sends the user to the login screen.
     */
    private fun login(login_email: String, login_password: String) {
        UsersApiClient.login(login_email, login_password,
            object : UsersApiClient.LoginResponse {
                override fun onSuccess(auth: Boolean) {
                    val promise = CompletableFuture<Boolean>()
                    val onResolve: (Boolean) -> Unit = { ok ->
                        runOnUiThread {
                            if (ok) {
                                Utils.hideProgress()
                                SettingsHelper.setWelcomeDone(false)
                                AuthHelper.start(this@RegisterActivity)
                            } else {
                                Utils.hideProgress()
                                NavigationHelper.login(this@RegisterActivity)
                            }
                        }
                    }
                    promise.thenAccept(onResolve)

                    ApplicationHelper.instance?.init(promise)
                }

                // A failed automatic login hides the progress indicator and falls back to the
                // login screen instead of showing the errors here.
                override fun onFailure(errors: Array<String>) {
                    Utils.hideProgress()
                    NavigationHelper.login(this@RegisterActivity)
                }
            })
    }

    companion object {
        /**
         * Used both to add the date fragment in onCreate and to find it again in attemptRegister,
         * so the two must match.
         */
        const val SELECT_BIRHTDAY_BOX: String = "select_birthday_box"
    }
}
