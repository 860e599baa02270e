/*
 * Lets a logged-in user pick one kiss image and send it, with an optional comment, to the user
 * whose id arrives as the "user_id" intent extra. onCreate checks that id and asks
 * KissesApiClient.kisses for the choices. It hands a non-empty list to populateKisses, which lays
 * the images out in rows and gives each one a click handler. Those handlers write kissId and
 * lastChoosenKissView, and send reads kissId when the button is pressed. setTexts runs at creation
 * and again on each language change event, so the labels follow the current language.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputLayout

import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.KissesApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Kiss

/**
 * Send kiss activity
 */
class SendKissActivity : BaseActivity() {
	private var commentView:TextInputLayout? = null
	/**
	 * Stays null until an image is tapped; send treats null and 0 alike as nothing chosen.
	 */
	private var kissId:Int? = null
	private var kissesContainer:LinearLayout? = null
	/**
	 * The highlighted image, kept so the earlier choice can be reset to the area color when
	 * another image is tapped.
	 */
	private var lastChoosenKissView:ImageView? = null
	private var sendButton:Button? = null
	private var userId:Int? = null
	override var isBackNavigation = true
	override var isBottomNavigation = false

	/**
	 * Populate kisses
	 */
	private fun populateKisses(kisses:ArrayList<Kiss>) {
		// If the container has no width yet, the method returns before adding anything, and the
		// list is not kept for a later pass.
		val linearLayout = this.kissesContainer
		
		// Container not measured yet
		if(linearLayout == null || linearLayout.width <= 0) return
		
		val animPadding = Utils.dpToPx(10)
		val scopeWidth  = linearLayout.width - 1
		
		// Sprites per line
		val spritePerLine = scopeWidth / Utils.dpToPx(60)
		// Images are square with this side, so spritePerLine of them fill a row; for example an
		// 800 px container with dpToPx(60) giving 180 yields scopeWidth 799, 4 per line and a side
		// of 199.
		val spriteWidth   = scopeWidth / spritePerLine
		
		val rowLayoutParams = LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		)
		
		val imageLayoutParams = LinearLayout.LayoutParams(
			spriteWidth,
			spriteWidth
		);
		
		var rowSpace   = 0
		// The first row is created and added before the loop, so the first image always has a row
		// to go into.
		var row:LinearLayout = LinearLayout(this)
		
		// Set layout params to row
		row.layoutParams = rowLayoutParams
		
		// Set horizontal orientation to row
		row.orientation = LinearLayout.HORIZONTAL
		
		// Append row to content
		this.kissesContainer?.addView(row)
		
		for(kiss in kisses) {
			// Init image view
			val image      = ImageView(this)
			image.layoutParams = imageLayoutParams
			image.setPadding(animPadding, animPadding, animPadding, animPadding);
			
			// Set to next row?
			rowSpace += spriteWidth
			// rowSpace is the width the row would reach with this image; with side 199 it runs
			// 199, 398, 597, 796, all under 799, so the fifth image reaches 995, opens a new row
			// and restarts the count at its own width.
			if(rowSpace >= scopeWidth) {
				// Reset row space
				rowSpace = spriteWidth;
				
				// Init new row
				row = LinearLayout(this)
				
				// Set layout params to row
				row.layoutParams = rowLayoutParams
				
				// Set horizontal orientation to row
				row.orientation = LinearLayout.HORIZONTAL
				
				// Append row to content
				this.kissesContainer?.addView(row)
			}
			
			// Append to row
			row.addView(image)
			
			// Attach image view to kiss
			kiss.setImage(image)
			
			// Bind click
			image.setOnClickListener{
				// Tapping marks this image with the main color and makes its kiss the one send
				// will use.
				it.setBackgroundColor(ContextCompat.getColor(this, R.color.main))
				this.kissId = kiss.id
				
				// Tapping the same image again leaves it highlighted; only a different earlier
				// choice is reset.
				if(this.lastChoosenKissView != it && this.lastChoosenKissView != null)
					this.lastChoosenKissView!!.setBackgroundColor(ContextCompat.getColor(this, R.color.area));
					
				this.lastChoosenKissView = it as ImageView
			}
		}
	}

	/**
	 * Send
	 */
	private fun send() {
		// No image has been tapped yet, so the user gets an error notice and no request is made.
		if(this.kissId == null || this.kissId == 0) {
			NotificationHelper.show(LanguagePages.get("error_kiss_send"))
			return
		}
		
		if(this.userId == null) return
		if(this.kissId == null) return
		
		// Load URL
		KissesApiClient.send(
			this.userId!!,
			this.kissId!!,
			Convert.stringValue(this.commentView?.editText?.text ?: ""),
			object : KissesApiClient.SetKissesResponse {
			/**
			 * On send
			 */
			override fun onSuccess(message:String) {
				// Queue message
				MessagesHelper.instance?.add(message)
				// On success the server's message is queued with MessagesHelper, the event is
				// tracked and the screen closes.
				AnalyticsHelper.trackEvent("engaged_kisses")
				close()
			}
			
			/**
			 * On failure
			 */
			override fun onFailure(errors:Array<String>) {
				// All server errors are shown together in one snackbar, and the screen stays open
				// so the user can send again.
				NotificationHelper.snackbar(this@SendKissActivity, R.id.content, *errors)
			}
		})
	}

	/**
	 * Set texts
	 */
	private fun setTexts() {
		this.supportActionBar?.title = LanguagePages.get("title_send_kiss")
		this.commentView?.editText?.setHint(LanguagePages.get("text_comment"))
		this.sendButton?.text = LanguagePages.get("btn_send")
	}
	
	/**
	 * Close activity
	 */
	override fun close() {
		Utils.hideKeyboard(this)
		finish()
	}
	
	/**
	 * On create
	 */
	override fun onCreate(savedInstanceState:Bundle?) {
		super.onCreate(savedInstanceState)
		
		// Set content view
		setContentView(R.layout.send_kiss)
		
		// Not logged
		if(!AuthHelper.isLogged) {
			// When the user is not logged in, the login screen is opened and setup stops, so no
			// views are bound and no request is made.
			NavigationHelper.login(this)
			return
		}
		
		// Set objects
		this.kissesContainer = findViewById(R.id.kisses_container)
		this.commentView     = findViewById(R.id.comment_kiss)
		
		// Get params
		val intent = this.intent
		if(intent == null) {
			MessagesHelper.instance?.add(LanguagePages.get("error"))
			close()
			return;
		}
		
		// Get params
		this.userId = intent.getIntExtra("user_id", 0)

		// Validate
		if(this.userId!! <= 0) {
			// A missing extra reads as 0, so it fails here like any id at or below zero.
			MessagesHelper.instance?.add(LanguagePages.get("error"))
			close()
			return
		}
		
		// Load URL
		KissesApiClient.kisses(this.userId!!, object : KissesApiClient.GetKissesResponse {
			/**
			 * On get
			 */
			override fun onSuccess(kisses:ArrayList<Kiss>) {
				// An empty list leaves nothing to choose, so a message is queued and the screen
				// closes.
				if(kisses.size > 0) populateKisses(kisses)
				else {
					MessagesHelper.instance?.add(LanguagePages.get("no_kisses"))
					close()
				}
			}
			
			/**
			 * On failure
			 */
			override fun onFailure(errors:Array<String>) {
				NotificationHelper.snackbar(this@SendKissActivity, R.id.content, *errors)
			}
		})
		
		// Send button
		this.sendButton = findViewById(R.id.btn_send)
		// The button is bound after the kisses request starts; a press before any image is tapped
		// only shows the error notice from send.
		this.sendButton?.setOnClickListener {
			send()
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
