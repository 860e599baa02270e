/*
 * Shows a withdrawal form with an amount field and an info field, and sends both through
 * PaymentsApiClient.withdrawal when the send button is pressed. onCreate inflates the layout,
 * binds the views in setupUI and then fills them with localized texts. The button's click listener
 * is attached in onResume only when the user is logged in, and it is removed in onPause, so the
 * request can be sent only while the screen is active. A failure shows the returned errors in a
 * snackbar. A success hands the messages to MessagesHelper and opens the withdrawal history, which
 * the menu's history item also opens.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import ru.privalix.app.R
import ru.privalix.app.api.PaymentsApiClient
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils

class WithdrawalActivity : BaseActivity() {
    /**
     * These view fields stay null until setupUI runs, which needs the layout that onCreate
     * inflates first; each use goes through ?. so an unbound view is skipped.
     */
    private var amountField: TextInputLayout? = null
    private var amountLabel: TextView? = null
    private var amountPrompt: TextView? = null
    private var infoField: TextInputLayout? = null
    private var infoLabel: TextView? = null
    override var isBackNavigation = true
    override var isBottomNavigation = false
    private var sendButton: Button? = null

    /**
     * Called with true from onResume and false from onPause, so the send button responds only
     * between those two callbacks.
     */
    private fun addOrDeleteEvents(add: Boolean) {
        if (add) {
            sendButton?.setOnClickListener { v: View -> send() }
        } else {
            sendButton?.setOnClickListener(null)
        }
    }

    private fun send() {
        // If the edit text or its text is null, the value 0 is what reaches Convert.intValue.
        PaymentsApiClient.withdrawal(
            Convert.intValue(amountField?.editText?.text ?: 0),
            infoField?.editText?.text.toString(),
            object : PaymentsApiClient.WithdrawalResponse {
                override fun onFailure(errors: Array<String>) {
                    NotificationHelper.snackbar(
                        this@WithdrawalActivity,
                        R.id.content, errors
                    )
                }

                override fun onSuccess(messages: Array<String>) {
                    // The messages are stored before navigating; if getInstance returns null,
                    // storing is skipped but the history screen still opens.
                    MessagesHelper.getInstance()?.set(messages)
                    NavigationHelper.withdrawalHistory(this@WithdrawalActivity)
                }
            }
        )
    }

    private fun setTexts() {
        amountLabel?.text = LanguagePages.get("amount")
        // Only this label is parsed as HTML through Utils.fromHtml; the other texts are assigned
        // as plain strings.
        amountPrompt?.text = Utils.fromHtml(LanguagePages.get("withdrawal_minimum"))
        infoLabel?.text = LanguagePages.get("withdrawal_info")
        sendButton?.text = LanguagePages.get("btn_send")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.withdrawal)
        // setupUI must follow setContentView because findViewById searches the inflated layout,
        // and setTexts must follow setupUI because it writes into the bound fields.
        setupUI()
        setTexts()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.withdrawal, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The history item is handled here and returns true; every other item falls through to the
        // base class.
        if (item.itemId == R.id.action_history) {
            NavigationHelper.withdrawalHistory(this)
            invalidateOptionsMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Utils.hideProgress()
        try {
            // Any exception while detaching the listener is swallowed, so pausing always
            // completes.
            addOrDeleteEvents(false)
        } catch (e: Exception) {
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // When logged out, this returns before attaching the click listener, so the button stays
        // inert while the login screen is opened.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        try {
            addOrDeleteEvents(true)
        } catch (e: Exception) {
        }
    }

    fun setupUI() {
        amountLabel = findViewById<TextView>(R.id.tvAmount)
        amountField = findViewById<TextInputLayout>(R.id.etAmount)
        amountPrompt = findViewById<TextView>(R.id.promptAmount)
        infoLabel = findViewById<TextView>(R.id.tvInfo)
        infoField = findViewById<TextInputLayout>(R.id.etInfo)
        sendButton = findViewById<Button>(R.id.send)
    }
}
