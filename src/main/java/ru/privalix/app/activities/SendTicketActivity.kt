/*
 * Lets a logged-in user write a free-text message and post it to "/tickets/send_messages" through
 * ApiClient. The send button's handler refuses an empty message and otherwise sends it as the
 * "message" field. The response handler picks one of three outcomes: a failed ResponseChecks check
 * leads to the subscription screen, error messages go to a snackbar, and otherwise a success
 * message is queued and the screen closes. setTexts runs at creation and again on each language
 * change.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.ApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils

import ru.privalix.app.helpers.utils.ResponseChecks

/**
 * Send ticket activity
 */
class SendTicketActivity : BaseActivity() {
	/**
	 * The message field, read again each time the button is pressed.
	 */
	private var mMessage:EditText? = null
	override var isBackNavigation = true
	override var isBottomNavigation = false
	
	/**
	 * Set texts
	 */
	private fun setTexts() {
		// The safe casts mean a view that is missing from the layout, or is of another type, is
		// skipped instead of failing.
		this.supportActionBar?.title = LanguagePages.get("send_email")
		(findViewById<View>(R.id.tvMessage) as? TextView)?.text = LanguagePages.get("message")
		(findViewById<View>(R.id.send_ticket_button) as? Button)?.text = LanguagePages.get("btn_send")
	}
	
	/**
	 * Close activity
	 */
	override fun close() {
		// Called only after a successful send; the keyboard is hidden before the activity
		// finishes.
		Utils.hideKeyboard(this)
		finish()
	}
	
	/**
	 * On create
	 */
	override fun onCreate(savedInstanceState:Bundle?) {
		super.onCreate(savedInstanceState)
		
		// Set content view
		setContentView(R.layout.send_ticket)
		
		// Not logged
		if(!AuthHelper.isLogged) {
			// When the user is not logged in, the login screen opens and setup stops, so the
			// button never gets a handler.
			NavigationHelper.login(this)
			return
		}
		
		// Send ticket button
		val sendTicketButton = findViewById<Button>(R.id.send_ticket_button)
		
		// Message
		this.mMessage = findViewById(R.id.message)

		// On click
		sendTicketButton!!.setOnClickListener {
			// Get message
			val message = Convert.stringValue(this.mMessage?.text ?: "");
			// An empty message is refused with a snackbar, and no request is sent.
			if(message == "") {
				NotificationHelper.snackbar(this, R.id.content, LanguagePages.get("text_enter_message"));
				return@setOnClickListener
			}
			
			// Define post variables
			val postVariables = HashMap<String, String>()
			// The message is the only field posted.
			postVariables["message"] = message
			
			ApiClient.instance?.post("/tickets/send_messages", postVariables, object : ApiClient.ApiResponseHandler() {
				override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
					// A failed request shows only the generic error text; the error and success
					// lists passed in are not used.
					NotificationHelper.snackbar(this@SendTicketActivity, R.id.content, LanguagePages.get("error"));
				}
				
				// On success
				override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
					// A response that fails ResponseChecks counts as no access: the notice is
					// queued and the user is sent to the subscription screen with
					// SettingsHelper.subscription.
					if(!ResponseChecks.isSuccess(response)) {
						val messagesHelper = MessagesHelper.instance
						if(messagesHelper != null) messagesHelper.add(LanguagePages.get("access_denied"))
						
						// Ask user to subscribe
						NavigationHelper.subscription(ApplicationHelper.instance?.activity, SettingsHelper.subscription)
						return
					}
					
					// Has any errors ?
					if(error.isNotEmpty()) {
						// Make array of errors
						val errorMessages = ArrayList<String>()
						
						// Fill errors
						for(message in error) errorMessages.add(message.text)
	
						// Show error
						NotificationHelper.snackbar(this@SendTicketActivity, R.id.content, * errorMessages.toTypedArray())
						// Returning without closing keeps the typed message, so the user can
						// correct it and send again.
						return
					}
	
					// Set message
					MessagesHelper.instance?.add(LanguagePages.get("success_message_sent"))
					
					// Close
					close()
				}
			})
		}
		
		// Set texts
		setTexts()
	}
	
	/**
	 * Message event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	override fun onMessageEvent(event:ChangeLanguagePagesEvent) {
		// Labels are set again after the base handling, so they match the new language.
		super.onMessageEvent(event)

		// Set texts
		setTexts()
	}
	
	/**
	 * Create options menu
	 */
	override fun onCreateOptionsMenu(menu:Menu):Boolean {
		// Returning false means no options menu is shown.
		return false
	}
	
	/**
	 * When activity resumed
	 */
	override fun onResume() {
		super.onResume()
		
		// Not logged
		if(!AuthHelper.isLogged) {
			// Login is checked again on each resume, and the login screen opens if the user is no
			// longer logged in.
			NavigationHelper.login(this)
			return
		}
	}
}

// EOF
