/*
 * Lets a logged-in user edit their profile in one of two modes. The general mode has nickname,
 * names, partner age range, a looking-for type and a location. Section mode shows one
 * server-provided section of fields in a list through EditAdapter. onCreate fills the form from
 * AuthHelper.load() and chooses the mode from the "sectionCode" extra. Location is kept in
 * countryCode/regionId/cityId rather than read from the text field. attemptSave copies the form
 * into the loaded User, sends it, and on success waits for ApplicationHelper.init before leaving.
 * Labels come from LanguagePages and are re-applied on every resume and on language-change events.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.adapters.EditAdapter
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.HistoryHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.dialogs.LocationAutocompleteDialogFragment
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.helpers.widgets.FlexBoxRadioGroup
import ru.privalix.app.helpers.widgets.UserTypesWidget
import ru.privalix.app.models.City
import ru.privalix.app.models.User
import ru.privalix.app.models.UserType
import ru.privalix.app.models.fieldeditor.BaseField

import java.util.concurrent.CompletableFuture

class EditActivity : BaseActivity() {

    override var isBackNavigation: Boolean = true
    override var isBottomNavigation: Boolean = false

    /**
     * Container for the general form; it is visible only when no sectionCode extra was given.
     */
    private var mGeneral: View? = null
    private var mSections: RecyclerView? = null
    /**
     * User loaded in onCreate; attemptSave writes the form values into this same object before
     * sending it, and does nothing while it is null.
     */
    private var mUser: User? = null
    private var mUsername: TextInputLayout? = null
    private var mFirstName: TextInputLayout? = null
    private var mLastName: TextInputLayout? = null
    private var etAgeFrom: TextInputLayout? = null
    private var etAgeTo: TextInputLayout? = null
    private var mLookingForView: FlexBoxRadioGroup? = null
    /**
     * Its end icon shows ic_close while a location is set and ic_arrow_down after the location is
     * cleared.
     */
    var locationField: TextInputLayout? = null
    private var btSave: Button? = null
    private var sectionCode: String? = null
    private var sectionName: String? = null
    /**
     * Location counts as empty when countryCode is null or "" and both ids are null or <= 0; for
     * example "", 0, 0 is empty, so a tap opens the picker.
     */
    private var countryCode: String? = ""
    private var regionId: Int?       = 0
    private var cityId: Int?         = 0
    private var focusOnElement: String? = null
    private var locationFormOpen: Boolean = false

    /**
     * Created with the activity itself; cleared in onDestroy.
     */
    private val adapter = EditAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.edit)

        // Авторизация обязательна
        if (!AuthHelper.isLogged()) {
            // onCreate stops here, so every view field stays null, and the null-safe calls
            // elsewhere then do nothing.
            NavigationHelper.login(this@EditActivity)
            return
        }

        // Инициализация полей текущими данными пользователя
        mUser = AuthHelper.load()
        countryCode = mUser?.countryCode
        regionId    = mUser?.regionId
        cityId      = mUser?.cityId

        mLookingForView = findViewById(R.id.looking_for)
        if (mLookingForView != null) {
            // The widget's result is not kept; attemptSave later reads the checked button's tag
            // straight from the radio group. An empty code is passed when the user has no
            // lookingFor.
            UserTypesWidget((mLookingForView as FlexBoxRadioGroup), mUser?.lookingFor?.code ?: "", false)
        }

        mUsername  = findViewById(R.id.username)
        mUsername?.editText?.setText(mUser?.nickname ?: "")
        mFirstName = findViewById(R.id.fname)
        mFirstName?.editText?.setText(mUser?.firstName ?: "")
        mLastName  = findViewById(R.id.sname)
        mLastName?.editText?.setText(mUser?.lastName ?: "")
        etAgeFrom  = findViewById(R.id.etAgeFrom)
        // Age fields fall back to 18 and 80 when the user has no stored ages.
        etAgeFrom?.editText?.setText(Convert.stringValue(mUser?.ageMin ?: 18))
        etAgeTo    = findViewById(R.id.etAgeTo)
        etAgeTo?.editText?.setText(Convert.stringValue(mUser?.ageMax ?: 80))

        locationField = findViewById(R.id.location)
        locationField?.editText?.setText(mUser?.location ?: "")

        // Иконка поля локации
        if (!(countryCode.isNullOrEmpty() && (regionId ?: 0) <= 0 && (cityId ?: 0) <= 0)) {
            locationField?.setEndIconDrawable(R.drawable.ic_close)
        }
        // A tap toggles: an empty location opens the picker, while a set one is cleared instead of
        // reopened.
        locationField?.editText?.setOnClickListener(View.OnClickListener { v ->
            locationField?.editText?.clearFocus()
            if (countryCode.isNullOrEmpty() && (regionId ?: 0) <= 0 && (cityId ?: 0) <= 0) {
                // locationFormOpen stops a second picker from opening while one is shown; the
                // select and cancel listeners reset it to false.
                if (!locationFormOpen) {
                    locationField?.isEndIconCheckable = false
                    locationField?.editText?.clearFocus()
                    showLocationForm()
                }
            } else {
                // Clearing writes "" and 0, not null, which still pass the empty test, so the next
                // tap opens the picker.
                countryCode = ""
                regionId    = 0
                cityId      = 0
                locationField?.editText?.setText("")
                locationField?.setEndIconDrawable(R.drawable.ic_arrow_down)
            }
        })
        // Нажатие на иконку действует как нажатие на само поле
        locationField?.setEndIconOnClickListener { v ->
            locationField?.editText?.performClick()
        }

        // Кнопка сохранения
        btSave = findViewById(R.id.bt_save)
        btSave?.setOnClickListener(View.OnClickListener { v -> attemptSave() })

        // Определяем режим экрана: общий профиль или конкретная секция
        mGeneral  = findViewById(R.id.general)
        mSections = findViewById(R.id.sections)

        sectionCode  = intent.getStringExtra("sectionCode")
        sectionName  = intent.getStringExtra("sectionName")
        focusOnElement = intent.getStringExtra("focus_on")

        // With no section code the general form is shown; otherwise only the section list is
        // shown, under the section name as title.
        if (sectionCode.isNullOrEmpty()) {
            // Режим общего профиля — показываем основные форму
            mGeneral?.visibility = View.VISIBLE
            mSections?.visibility = View.GONE
        } else {
            // Режим редактирования конкретной секции — загружаем поля секции
            mGeneral?.visibility = View.GONE
            mSections?.visibility = View.VISIBLE
            // The adapter is attached before the layout manager is set and before fields are
            // fetched, so sectionData only has to push data into it.
            mSections?.adapter = adapter
            title = sectionName
            setSectionsLayout()
            sectionData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Login is checked again on each resume, so a session that ended while the screen was
        // hidden sends the user to login.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this@EditActivity)
        } else {
            setTexts()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Every menu item is hidden on this screen, whatever the base class inflated.
        for (i in 0 until menu.size()) {
            menu.getItem(i).isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Runs on the main thread via the event bus, so setTexts can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    override fun onDestroy() {
        // The adapter's data is dropped before the base class tears down.
        adapter.clearData()
        super.onDestroy()
    }

    private fun attemptSave() {
        val user = mUser ?: return

        // A nickname is required; an empty one shows a snackbar anchored to the username field and
        // aborts the save.
        val username = if (mUsername?.editText != null)
            Convert.stringValue(mUsername!!.editText!!.text) else ""
        if (username.isEmpty()) {
            mUsername?.let {
                Snackbar.make(it, LanguagePages.get("error_username"), Snackbar.LENGTH_LONG).show()
            }
            return
        }

        val fnameField      = mFirstName?.editText?.text?.toString() ?: ""
        val snameField      = mLastName?.editText?.text?.toString() ?: ""
        val ageMinValue     = Convert.intValue(etAgeFrom?.editText?.text?.toString() ?: "")
        val ageMaxValue     = Convert.intValue(etAgeTo?.editText?.text?.toString() ?: "")

        // The looking-for code is the tag of the checked button; if no view is found for the
        // checked id, the code becomes "".
        val lookingForCode = if (mLookingForView == null) ""
            else Convert.stringValue(mLookingForView?.findViewById<android.view.View>(mLookingForView!!.checkedRadioButtonId)?.tag ?: "")

        // The same code is used for both UserType arguments.
        user.lookingFor = UserType(lookingForCode, lookingForCode)
        user.nickname = username
        user.firstName = fnameField
        user.lastName = snameField
        user.ageMin = ageMinValue
        user.ageMax = ageMaxValue
        // Location is sent from the picker state, not from the visible text.
        user.countryCode = countryCode
        user.regionId = regionId
        user.cityId = cityId

        // Progress is shown here, and every outcome below hides it.
        Utils.showProgress()
        UsersApiClient.save(user, object : UsersApiClient.SaveResponse {
            override fun onFailure(errors: Array<String>) {
                Utils.hideProgress()
                NotificationHelper.snackbar(this@EditActivity, R.id.content, errors)
            }

            override fun onSuccess() {
                // After a successful save, "like_me_last_id" is reset to 0 and a "text_saved"
                // message is queued before the application is re-initialised.
                SettingsHelper.set("like_me_last_id", 0)
                MessagesHelper.instance?.add(LanguagePages.get("text_saved"))

                // cb is completed by ApplicationHelper.init; thenAccept may run off the UI thread,
                // so both branches post their view work with runOnUiThread.
                val cb = CompletableFuture<Boolean>()
                cb.thenAccept { result ->
                    if (result!!) {
                        this@EditActivity.runOnUiThread(Runnable {
                            Utils.hideProgress()
                            val prev = HistoryHelper.getPreviousActivityName()
                            // If the previous screen was RegisterActivity, found by its fully
                            // qualified name, the user goes to the users list instead of back.
                            val regActivity = ApplicationHelper.instance?.getApplicationPackageName() + ".activities.RegisterActivity"
                            if (prev == regActivity) {
                                NavigationHelper.users(this@EditActivity)
                            } else {
                                this@EditActivity.setResult(android.app.Activity.RESULT_OK)
                                this@EditActivity.close()
                            }
                        })
                    } else {
                        this@EditActivity.runOnUiThread(Runnable {
                            Utils.hideProgress()
                            val prev = HistoryHelper.getPreviousActivityName()
                            val regActivity = ApplicationHelper.instance?.getApplicationPackageName() + ".activities.RegisterActivity"
                            if (prev == regActivity) {
                                NavigationHelper.users(this@EditActivity)
                            } else {
                                this@EditActivity.close()
                            }
                        })
                    }
                }
                ApplicationHelper.instance?.init(cb)
            }
        })
    }

    private fun setSectionsLayout() {
        // A one-column grid, so section fields stack vertically.
        val layoutManager = GridLayoutManager(this, 1)
        mSections?.layoutManager = layoutManager
    }

    private fun sectionData() {
        // Without a section code nothing is fetched. On success the adapter receives the code and
        // fields, and the list scrolls to the top.
        val code = sectionCode ?: return
        UsersApiClient.profile(code, object : UsersApiClient.ProfileResponse {
            override fun onSuccess(fields: Array<BaseField>) {
                adapter.setData(sectionCode, fields)
                mSections?.smoothScrollToPosition(0)
            }
        })
    }

    private fun setTexts() {
        // The section name is the title when present; otherwise the generic edit-profile title is
        // used.
        val actionBar = supportActionBar
        actionBar?.setTitle(
            if (!sectionName.isNullOrEmpty()) sectionName
            else LanguagePages.get("title_edit_profile")
        )

        (findViewById<View>(R.id.tvLookingFor) as? TextView)
            ?.setText(LanguagePages.get("field_looking_for"))
        (findViewById<View>(R.id.tvUserName) as? TextView)
            ?.setText(LanguagePages.get("field_nickname"))
        (findViewById<View>(R.id.tvFname) as? TextView)
            ?.setText(LanguagePages.get("field_fname"))
        (findViewById<View>(R.id.tvSname) as? TextView)
            ?.setText(LanguagePages.get("field_sname"))
        (findViewById<View>(R.id.tvAge) as? TextView)
            ?.setText(LanguagePages.get("partner_age"))
        (findViewById<View>(R.id.tvLocation) as? TextView)
            ?.setText(LanguagePages.get("field_my_location"))

        locationField?.editText?.hint = LanguagePages.get("enter_location")
        (findViewById<View>(R.id.bt_save) as? Button)
            ?.setText(LanguagePages.get("btn_save"))
    }

    override fun close() {
        // The keyboard is hidden before finishing, so it does not stay open over the previous
        // screen.
        Utils.hideKeyboard(this@EditActivity)
        finish()
    }

    private fun showLocationForm() {
        // The flag is set before the dialog is shown, so the click handler ignores further taps
        // until select or cancel resets it.
        locationFormOpen = true
        val dialogFragment = LocationAutocompleteDialogFragment()
        val args = Bundle()
        dialogFragment.setArguments(args)
        dialogFragment.onSelectListener = object : LocationAutocompleteDialogFragment.OnSelectListener {
            override fun onSelect(city: City?) {
                // A null city sets all three values to null, which counts as no location, so the
                // text and icon stay as they were.
                this@EditActivity.countryCode = city?.getCountryCode()
                this@EditActivity.regionId    = city?.getRegionId()
                this@EditActivity.cityId      = city?.getId()

                this@EditActivity.locationFormOpen = false
                // Only a real location replaces the field text and switches the icon to clear; an
                // empty selection leaves the field untouched.
                val hasRealLocation = !(this@EditActivity.countryCode.isNullOrEmpty()
                        && (this@EditActivity.regionId ?: 0) <= 0
                        && (this@EditActivity.cityId ?: 0) <= 0)
                if (hasRealLocation) {
                    this@EditActivity.locationField?.setEndIconDrawable(R.drawable.ic_close)
                    this@EditActivity.locationField?.editText?.setText(city?.getName() ?: "")
                }
            }
        }
        dialogFragment.onCancelListener = object : LocationAutocompleteDialogFragment.OnCancelListener {
            override fun onCancel() {
                this@EditActivity.locationFormOpen = false
            }
        }
        // The dialog is shown with its own tag on the activity's fragment manager.
        dialogFragment.show(supportFragmentManager, dialogFragment.getTag())
    }
}
