/*
 * Shows a form for reporting an object as spam. On creation it requires a logged-in user, reads
 * the target's type_gid and object_id from the launching intent, sets localized labels and asks
 * SpamApiClient for the list of reasons. When the reasons arrive, setReasons fills the spinner and
 * keeps reasonId in step with the selection. The send button posts type, object, reason and typed
 * message, closing the screen on success or showing errors in a snackbar. Labels are re-applied
 * whenever a language change event arrives.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.privalix.app.R
import ru.privalix.app.api.SpamApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.SpamReason

class SpamActivity : BaseActivity() {

    private var mReasonView: Spinner? = null
    private var mMessageView: TextInputLayout? = null

    private var objectId: Int? = 0
    /**
     * Stays null until setReasons receives at least one reason, and attemptSend sends nothing
     * while it is null.
     */
    private var reasonId: Int? = null
    private var typeGid: String? = ""
    private var userId: Int? = 0
    private var userName: String? = ""

    override var isBottomNavigation: Boolean = false

    override var isBackNavigation: Boolean = true

    override fun close() {
        // The keyboard is hidden before finishing so it is not left open over the previous screen.
        Utils.hideKeyboard(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.spam)

        // Returning here skips wiring the send button and loading reasons, so nothing on the form
        // can be sent.
        if (!AuthHelper.isLogged) {
            NavigationHelper.login(this)
            return
        }

        mReasonView = findViewById(R.id.reason)
        mMessageView = findViewById(R.id.message)

        findViewById<Button>(R.id.send_report_button)!!.setOnClickListener { attemptSend() }

        // Without an intent the screen hands off to the users screen and skips the extras, texts
        // and reasons.
        val intent = intent ?: return NavigationHelper.users(this)

        typeGid = intent.getStringExtra("type_gid")
        // A missing object_id extra gives 0, and that 0 is still what gets reported.
        objectId = intent.getIntExtra("object_id", 0)
        userId = intent.getIntExtra("user_id", 0)
        userName = intent.getStringExtra("user_name")

        // getStringExtra returns null for a missing extra, and both values are turned into empty
        // strings here.
        typeGid = (typeGid ?: "")
        userName = (userName ?: "")

        setTexts()
        populateReasons()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    // Hide every menu item on this screen
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val cnt = menu.size()
        for (i in 0 until cnt) {
            menu.getItem(i).isVisible = false
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        // The login check is repeated whenever the screen resumes, so a resumed screen without a
        // session is sent to login again.
        if (!AuthHelper.isLogged) {
            NavigationHelper.login(this)
        }
    }

    private fun attemptSend() {

        val message = mMessageView?.editText?.text?.toString() ?: ""

        // Progress is shown only after these checks, so an early return here shows nothing; in
        // practice only reasonId can be null, until reasons have loaded.
        val typeGid = this.typeGid ?: return
        val objectId = this.objectId ?: return
        val reasonId = this.reasonId ?: return

        Utils.showProgress()

        // Progress is hidden on both outcomes. On success the server messages go to MessagesHelper
        // and the screen closes. On failure it stays open with the form intact.
        SpamApiClient.report(typeGid, objectId, reasonId, message, object : SpamApiClient.ReportResponse {
            override fun onSuccess(messages: Array<String>) {
                Utils.hideProgress()
                MessagesHelper.getInstance()?.set(messages)
                finish()
            }

            override fun onFailure(errors: Array<String>) {
                Utils.hideProgress()
                NotificationHelper.snackbar(this@SpamActivity, R.id.content, errors)
            }
        })
    }

    /**
     * Spinner rows are built from reason names in array order, so a spinner position is also an
     * index into reasons, which the listener uses to find the id. For example, with reasons (5,
     * Ads) and (9, Abuse), reasonId starts at 5 because row 0 is shown before any selection, and
     * picking row 1 sets it to 9. An empty array leaves reasonId unchanged.
     */
    fun setReasons(reasons: Array<SpamReason>) {

        val items = mutableListOf<String?>()

        for (reason in reasons) {
            items.add(reason.name)
        }

        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        mReasonView?.adapter = adapter

        if (reasons.isNotEmpty()) {
            reasonId = reasons[0].id
        }

        mReasonView?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                reasonId = reasons[position].id
            }
        }
    }


    private fun setTexts() {
        supportActionBar?.setTitle(LanguagePages.get("action_spam_mark"))

        (findViewById<View>(R.id.lbReason) as? TextView)?.let { it.text = LanguagePages.get("reason") }
        (findViewById<View>(R.id.lbMessage) as? TextView)?.let { it.text = LanguagePages.get("message") }
        (findViewById<View>(R.id.send_report_button) as? Button)?.let { it.text = LanguagePages.get("btn_send") }
    }

    private fun populateReasons() {
        // If loading fails, the spinner stays empty and reasonId stays null, so pressing send does
        // nothing.
        SpamApiClient.reasons(object: SpamApiClient.ReasonsResponse {
            override fun onSuccess(reasons: Array<SpamReason>) {
                setReasons(reasons)
            }

            // Errors while loading reasons are ignored
            override fun onFailure(errors: Array<String>) {
            }
        })
    }
}
