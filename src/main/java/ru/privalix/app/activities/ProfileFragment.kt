/*
 * Shows the signed-in user's profile and lets them change it: name with age, partner preferences,
 * location, avatar, a media slider and server-provided field sections. Most displayed values come
 * from AuthHelper inside populate(), which also fetches the sections through UsersApiClient.view
 * and hands them to renderSections. Captured or picked images reach onAvatarSelect or
 * onPhotoSelect through activity-result launchers; for the camera, pictureImagePath is shared
 * state that is set before launch and read back, then deleted, in the callback. Activation first
 * checks required fields locally in activate(), then runs a chain of server calls that ends in
 * setActivated. onCreateView must call setupUI before populate, setTexts and listener binding,
 * because all of them read the view fields it fills.
 */
package ru.privalix.app.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.File
import java.util.Date

import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.ApiClient
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.dialogs.MenuDialogFragment
import ru.privalix.app.helpers.dialogs.UserActivityDialog
import ru.privalix.app.helpers.utils.GrantHelper
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.helpers.widgets.MediaSlider
import ru.privalix.app.models.Media
import ru.privalix.app.models.User
import ru.privalix.app.models.fieldeditor.Section

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.viewmodel.CreationExtras
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.gson.internal.LinkedTreeMap
import java.util.concurrent.CompletableFuture
import org.greenrobot.eventbus.Subscribe

/**
 * View references stay null until setupUI runs and also stay null when the inflated layout has no
 * matching id, which is why every access below goes through a safe call.
 */
class ProfileFragment : Fragment() {

	private var mUserName: TextView? = null
	private var mLookingFor: TextView? = null
	private var mUserLocation: TextView? = null
	internal var mUserLogo: ImageView? = null
	private var mActivate: Button? = null
	private var editButton: TextView? = null
	private var uploadButton: TextView? = null
	private var sliderPhotos: TextView? = null
	private var sliderStub: ViewStub? = null
	private var uploadLayout: LinearLayout? = null
	private var sectionsLayout: LinearLayout? = null
	private var mLogoOnModeration: LinearLayout? = null
	private var mTvLogoOnModeration: TextView? = null
	private var fabAvatarAdd: FloatingActionButton? = null
	private var fabInfoEdit: FloatingActionButton? = null
	private var streamButton: Button? = null

	private var upgradeLayout: ConstraintLayout? = null
	private var upgradeButton: MaterialButton? = null
	private var upgradeText: TextView? = null

	/**
	 * Loaded once at construction and reloaded after a successful edit or an event; only its id,
	 * name, isLogo and icon are used here, while the text fields shown come straight from
	 * AuthHelper.
	 */
	var user = AuthHelper.load()
	private var sliderView: MediaSlider? = null
	/**
	 * Shared by both camera starters and both camera launchers, so only one capture, avatar or
	 * media, can be in flight at a time; a second start overwrites the path of the first.
	 */
	internal var pictureImagePath: String? = null

	/**
	 * View models created through this fragment's default factory receive no creation extras, so
	 * they cannot read the fragment arguments or saved state through them.
	 */
	override val defaultViewModelCreationExtras: CreationExtras
		get() = CreationExtras.Empty

	/**
	 * Launchers are registered as field initializers, which runs before the fragment is created,
	 * as registerForActivityResult requires. The result code is not checked: if a path was
	 * recorded, the file is decoded, and if the camera wrote nothing, Glide's onLoadFailed hides
	 * the progress shown here.
	 */
	val avatarCameraResultLauncher = registerForActivityResult(StartActivityForResult()) { result ->
		val imagePath = pictureImagePath
		if (!imagePath.isNullOrEmpty()) {
			Utils.showProgress()
			// Glide.with(this) ties the decode to the fragment lifecycle and delivers the finished
			// Bitmap to the CustomTarget on the main thread.
			val request = Glide.with(this)
				.asBitmap()
				.load(File(pictureImagePath!!))
			request.into(
					object : CustomTarget<Bitmap>() {
						override fun onResourceReady(
							resource: Bitmap,
							fa: Transition<in Bitmap>?,
						) {
							// onAvatarSelect shows and hides progress on its own; the catch only
							// covers exceptions thrown before the upload call returns. The finally
							// block deletes the captured file whether or not that call threw,
							// since the bitmap is already in memory.
							try {
								onAvatarSelect(resource)
							} catch (e: Exception) {
								Utils.hideProgress()
							} finally {
								val imagePath = pictureImagePath
								if (!imagePath.isNullOrEmpty()) {
									File(imagePath).delete()
								}
							}
						}

						override fun onLoadFailed(errorDrawable: Drawable?) {
							Utils.hideProgress()
						}

						// Nothing is released here because this target keeps no reference to the
						// bitmap after onResourceReady.
						override fun onLoadCleared(drawable: Drawable?) {
						}
					})
		}
	}

	/**
	 * Acts only on RESULT_OK with a non-empty Uri. API 28 and above decode through ImageDecoder,
	 * older levels through MediaStore.getBitmap; decoding runs on the main thread here, unlike the
	 * camera path. Any decode or upload-start exception is dropped, and no progress has been shown
	 * yet, so the screen stays as it was.
	 */
	val avatarGalleryResultLauncher = registerForActivityResult(StartActivityForResult()) { result ->
		if (result.resultCode == Activity.RESULT_OK) {
			result.data?.data?.let { data ->
				if (data != Uri.EMPTY) {
					try {
						if (Build.VERSION.SDK_INT >= 28) {
							ImageDecoder.createSource(requireActivity().contentResolver, data)
								.let { source -> ImageDecoder.decodeBitmap(source) }
						} else {
							@Suppress("DEPRECATION")
							MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, data)
						}.let { bitmap -> onAvatarSelect(bitmap) }
					} catch (ignored: Exception) {
					}
				}
			}
		}
	}

	/**
	 * Same flow as the avatar camera launcher, but the bitmap goes to onPhotoSelect, which adds it
	 * to the media gallery instead of replacing the avatar.
	 */
	val mediaCameraResultLauncher = registerForActivityResult(StartActivityForResult()) { result ->
		val imagePath = pictureImagePath
		if (!imagePath.isNullOrEmpty()) {
			Utils.showProgress()
			val request = Glide.with(this)
				.asBitmap()
				.load(File(pictureImagePath!!))
			request.into(
					object : CustomTarget<Bitmap>() {
						override fun onResourceReady(
							resource: Bitmap,
							fa: Transition<in Bitmap>?,
						) {
							try {
								onPhotoSelect(resource)
							} catch (e: Exception) {
								Utils.hideProgress()
							} finally {
								val imagePath = pictureImagePath
								if (!imagePath.isNullOrEmpty()) {
									File(imagePath).delete()
								}
							}
						}

						override fun onLoadFailed(errorDrawable: Drawable?) {
							Utils.hideProgress()
						}

						override fun onLoadCleared(drawable: Drawable?) {
						}
					})
		}
	}

	/**
	 * Gallery counterpart of the media camera launcher, with the same RESULT_OK, Uri.EMPTY and API
	 * 28 checks as the avatar gallery launcher.
	 */
	val mediaGalleryResultLauncher = registerForActivityResult(StartActivityForResult()) { result ->
		if (result.resultCode == Activity.RESULT_OK) {
			result.data?.data?.let { data ->
				if (data != Uri.EMPTY) {
					try {
						if (Build.VERSION.SDK_INT >= 28) {
							ImageDecoder.createSource(requireActivity().contentResolver, data)
								.let { source -> ImageDecoder.decodeBitmap(source) }
						} else {
							@Suppress("DEPRECATION")
							MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, data)
						}.let { bitmap -> onPhotoSelect(bitmap) }
					} catch (ignored: Exception) {
					}
				}
			}
		}
	}

	/**
	 * Used by every profile-edit entry point that goes through the launcher (floating button, edit
	 * button and the activation dialog), so a successful edit refreshes the screen through
	 * onChanged.
	 */
	val editActivityResultLauncher = registerForActivityResult(StartActivityForResult()) { result -> onChanged(result) }

	/**
	 * Shared by MediaSlider and the video and audio recorders; an OK result only reloads the
	 * slider, leaving the rest of the profile untouched.
	 */
	val galleryResultLauncher = registerForActivityResult(StartActivityForResult()) { result ->
		if (result.resultCode == Activity.RESULT_OK) {
			sliderView?.load()
		}
	}

	/**
	 * Called on the main thread, so populate may touch views directly; it also repeats the
	 * sections request.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onMessageEvent() {
		user = AuthHelper.load()

		populate()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		group: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		super.onCreateView(inflater, group, savedInstanceState)

		val rootView = inflater.inflate(R.layout.profile, group, false)

		setupUI(rootView)

		// A fresh stub comes with each newly inflated root view, and a ViewStub can be inflated
		// only once, so the slider is built exactly once per view. MediaSlider receives the
		// launcher, so uploads it starts report back to galleryResultLauncher.
		val stub = sliderStub
		if (stub != null) {
			val layout = stub.inflate()

			sliderView = MediaSlider(
				requireActivity(),
				galleryResultLauncher,
				user?.id,
				user?.name,
				layout
			)

			sliderView?.load()
		}

		populate()
		setTexts()

		// Clearing before binding means each view ends with only the handlers set in the true
		// branch.
		addOrDeleteEvents(false)
		addOrDeleteEvents(true)

		return rootView
	}

	fun uploadAvatar() {
		// Menu positions are fixed: 0 is the gallery, 1 is the camera, and 2, the edit-photo item,
		// exists only when user.isLogo is true; a user without a logo sees two items, so position
		// 2 cannot be chosen.
		var s = arrayOf(
			LanguagePages.get("choose_image"),
			LanguagePages.get("take_photo")
		)
		// Если у пользователя уже есть фото, добавляем пункт редактирования.
		if ((user?.isLogo == true)) {
			s += LanguagePages.get("text_edit_photo")
		}

		// Any exception while building or showing the menu, such as requireActivity throwing once
		// the fragment has no host, is dropped silently.
		try {
			MenuDialogFragment.newInstance(s, object : MenuDialogFragment.OnSelectListener {
				override fun onSelect(position: Int) {
					when (position) {
						0 -> {
							val permissions: MutableList<String> = ArrayList()
							// Storage read is requested only on API 23 through 29; on other levels
							// an empty array is passed to GrantHelper.
							if (Build.VERSION.SDK_INT in 23..29) {
								permissions.add("android.permission.READ_EXTERNAL_STORAGE")
							}
							GrantHelper.permissions(
								requireActivity(),
								permissions.toTypedArray()
							) { granted, message ->
								if (granted) {
									avatarFromGallery()
								} else if (!isDetached) {
									NotificationHelper.snackbar(
										requireActivity(),
										R.id.content,
										message
									)
								}
							}
						}

						1 -> {
							val permissions: MutableList<String> = ArrayList()
							// Below API 23 the list is empty; from 23 to 29 it holds storage write
							// and camera; from 30 only camera; for example API 31 yields just the
							// camera permission.
							if (Build.VERSION.SDK_INT >= 23) {
								if (Build.VERSION.SDK_INT < 30) {
									permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
								}
								permissions.add("android.permission.CAMERA")
							}
							GrantHelper.permissions(
								requireActivity(),
								permissions.toTypedArray()
							) { granted, message ->
								if (granted) {
									avatarFromCamera()
								} else if (!isDetached) {
									NotificationHelper.snackbar(
										requireActivity(),
										R.id.content,
										message
									)
								}
							}
						}

						2 -> {
							if (!isDetached) {
								NavigationHelper.editPhoto(requireActivity())
							}
						}
					}
				}
			}).show(requireActivity().supportFragmentManager, "image")
		} catch (exception: Exception) {
		}
	}

	internal fun avatarFromGallery() {
		@Suppress("DEPRECATION")
		Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
		type = "image/*"
		avatarGalleryResultLauncher.launch(
			Intent.createChooser(this, LanguagePages.get("select_file"))
		)
	}

}

	internal fun avatarFromCamera() {
		// Builds the capture path in the app's private files directory as photo plus a
		// second-resolution timestamp plus .jpg, and records it before launch so the result
		// callback can find and delete the file.
		val cropPath = "${requireActivity().filesDir}/photo${
			Utils.formatDate(Date(), "yyyyMMdd_HHmmss")
		}.jpg"
		this.pictureImagePath = cropPath
		// CameraXActivity receives the target path through the filename extra.
		Intent(requireActivity(), CameraXActivity::class.java).apply {
			putExtra("filename", pictureImagePath)
			avatarCameraResultLauncher.launch(this)
		}
	}

	/**
	 * Only RESULT_OK reloads, since a cancelled edit leaves the saved profile unchanged.
	 */
	private fun onChanged(result: ActivityResultOf) {
		if (result.resultCode == Activity.RESULT_OK) {
			user = AuthHelper.load()

			populate()
		}
	}

	private fun addOrDeleteEvents(act: Boolean) {
		if (act) {
			// The floating button reuses the avatar's click handler, so both open uploadAvatar.
			fabAvatarAdd?.setOnClickListener { mUserLogo?.performClick() }
			mUserLogo?.setOnClickListener { uploadAvatar() }
			fabInfoEdit?.setOnClickListener {
				NavigationHelper.edit(
					editActivityResultLauncher
				)
			}
			// Premium users are sent to the services screen, others to the subscription screen;
			// the isDetached check keeps requireActivity from being reached after detach.
			upgradeButton?.setOnClickListener {
				if (!isDetached) {
					if (AuthHelper.isPremium == true) {
						NavigationHelper.services(requireActivity())
					} else {
						NavigationHelper.subscription(requireActivity())
					}
				}
			}
			mActivate?.setOnClickListener { activate() }
			editButton?.setOnClickListener {
				NavigationHelper.edit(
					editActivityResultLauncher
				)
			}
			uploadLayout?.setOnClickListener { uploadMediaDialog() }
			streamButton?.setOnClickListener {
				if (!isDetached) {
					// VIP users with a known id open NavigationHelper.janus with that id passed
					// twice and null; non-VIP users go to subscription; a VIP with a null id gets
					// no reaction.
					if (AuthHelper.isVip == true) {
						AuthHelper.id?.let {
							NavigationHelper.janus(
								requireActivity(),
								it,
								it,
								null
							)
						}
					} else {
						NavigationHelper.subscription(requireActivity())
					}
				}
			}
		} else {
			fabAvatarAdd?.setOnClickListener(null)
			fabInfoEdit?.setOnClickListener(null)
			upgradeButton?.setOnClickListener(null)
			mActivate?.setOnClickListener(null)
			editButton?.setOnClickListener(null)
			uploadLayout?.setOnClickListener(null)
			streamButton?.setOnClickListener(null)
		}
	}

	private fun populate() {
		val helper = AuthHelper
		val name = helper.name
		// A null or empty name falls back to the guest text.
		val displayName = name?.takeUnless { it.isEmpty() } ?: LanguagePages.get("guest")

		val sb = SpannableStringBuilder()
		sb.append(displayName)
		val age = helper.age
		if (age != null && age.isNotEmpty()) {
			sb.append(" ")
			@Suppress("DEPRECATION")
			val ageDisplay = StringBuilder()
				.append(helper.age)
				.append(" ")
				.append(LanguagePages.get("y_o"))
				.toString()
			sb.append(ageDisplay)

			// The age spans start just past the name and the space. For a four-character name and
			// age text "30 y.o." (7 characters), ageStart is 5 and ageEnd is 12, so only the age
			// gets the 20 dp size and text color.
			val ageStart = (displayName?.length ?: 0) + 1
			val ageEnd = ageStart + ageDisplay.length

			sb.setSpan(
				AbsoluteSizeSpan(Utils.dpToPx(20)),
				ageStart,
				ageEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)

			sb.setSpan(
				ForegroundColorSpan(
					ContextCompat.getColor(requireActivity(), R.color.text)
				),
				ageStart,
				ageEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}
		mUserName?.text = sb

		val colorInt = ContextCompat.getColor(requireActivity(), R.color.text)
		// toHexString gives AARRGGBB for an opaque color, and dropping two characters leaves
		// RRGGBB; for example 0xFF5F5F5F becomes "ff5f5f5f" and then "5f5f5f".
		val hexColor = Integer.toHexString(colorInt).substring(2)
		val look = StringBuilder()
		look.append("<span style=\"color:#%s;\">%s:</span> %s, ")
		look.append("<span style=\"color:#%s;\">%s</span> %s-%s")
		// Eight arguments fill the two template halves in order: color, label, looking-for name,
		// then color, label, minimum and maximum partner age.
		val html = String.format(
			look.toString(),
			hexColor,
			LanguagePages.get("field_looking_for"),
			helper.lookingFor?.name,
			hexColor,
			LanguagePages.get("partner_age"),
			helper.ageMin,
			helper.ageMax
		)
		// Flag 0 equals HtmlCompat.FROM_HTML_MODE_LEGACY.
		mLookingFor?.text = HtmlCompat.fromHtml(html, 0)

		// The activate button is visible whenever activity is false or null.
		if (helper.activity == true) {
			mActivate?.visibility = View.GONE
		} else {
			mActivate?.text = LanguagePages.get("btn_activate")
			mActivate?.visibility = View.VISIBLE
		}

		if (helper.isLogoOnModeration == true) {
			mTvLogoOnModeration?.text = LanguagePages.get("text_logo_on_moderation")
			mLogoOnModeration?.visibility = View.VISIBLE
		} else {
			mLogoOnModeration?.visibility = View.GONE
		}

		mUserLocation?.text = helper.location

		if (mUserLogo != null) {
			// The avatar is requested at the "great" size, center-cropped to 300 by 300, and both
			// source and result are cached on disk. Returning false from the listener lets Glide
			// still show the error drawable; the offline check only adds navigation to the
			// connection screen.
			Glide.with(this)
				.load(helper.icon.getImagePath("great"))
				.listener(object : RequestListener<Drawable> {
					override fun onLoadFailed(
						e: GlideException?,
						model: Any?,
						target: Target<Drawable>,
						isFirstResource: Boolean,
					): Boolean {
						if (!Utils.isConnectedToInternet()) {
							NavigationHelper.connect(requireActivity())
						}

						return false
					}

					override fun onResourceReady(
						resource: Drawable,
						model: Any,
						target: Target<Drawable>,
						dataSource: DataSource,
						isFirstResource: Boolean,
					): Boolean {
						return false
					}
				})
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.placeholder(R.drawable.user_big)
				.error(R.drawable.user_big)
				.override(300, 300)
				.into(mUserLogo!!)
		}

		// Sections are fetched anew on every populate, and only when a user id is known; the user
		// object returned by the server is ignored here.
		user?.id?.let {
			UsersApiClient.view(it, object : UsersApiClient.ViewResponse {
				override fun onFailure(errors: Array<String>) {
					NotificationHelper.snackbar(activity, R.id.content, errors)
				}

				override fun onSuccess(user: User, sections: Array<Section>) {
					renderSections(sections)
				}
			})
		}
	}

	private fun showActivityDialog(fields: List<String>) {
		val dialog = UserActivityDialog(requireActivity())
		dialog.setTitle(LanguagePages.get("text_fill_fields"))

		// Each known field key adds one option; unknown keys add nothing, and an empty list shows
		// a dialog with only its title.
		for (field in fields) {
			when (field) {
				"logo" -> {
					dialog.addOption(object : UserActivityDialog.DialogOption() {
						init { setText(LanguagePages.get("field_logo")) }
						override fun onClick(di: DialogInterface?, i: Int) { uploadAvatar() }
					})
				}
				"user_type" -> {
					dialog.addOption(object : UserActivityDialog.DialogOption() {
						init { setText(LanguagePages.get("field_im")) }
						override fun onClick(di: DialogInterface?, i: Int) {
							NavigationHelper.edit(editActivityResultLauncher)
						}
					})
				}
				"nickname" -> {
					dialog.addOption(object : UserActivityDialog.DialogOption() {
						init { setText(LanguagePages.get("field_nickname")) }
						override fun onClick(di: DialogInterface?, i: Int) {
							NavigationHelper.edit(editActivityResultLauncher, "nickname")
						}
					})
				}
				"location" -> {
					dialog.addOption(object : UserActivityDialog.DialogOption() {
						init { setText(LanguagePages.get("field_location")) }
						override fun onClick(di: DialogInterface?, i: Int) {
							NavigationHelper.edit(editActivityResultLauncher, "location")
						}
					})
				}
			}
		}

		dialog.show()
	}

	/**
	 * Same picker as avatarFromGallery, but the result goes to the media gallery launcher.
	 */
	internal fun photoFromGallery() {
		@Suppress("DEPRECATION")
		Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
			type = "image/*"
			mediaGalleryResultLauncher.launch(
				Intent.createChooser(this, LanguagePages.get("select_file"))
			)
		}
	}

	private fun uploadMediaDialog() {
		// Positions are fixed: 0 gallery, 1 camera, 2 video, 3 audio. Video and audio report back
		// through galleryResultLauncher, so a finished recording reloads the slider.
		val s = arrayOf(
			LanguagePages.get("choose_image"),
			LanguagePages.get("take_photo"),
			LanguagePages.get("record_video"),
			LanguagePages.get("record_audio")
		)

		try {
			MenuDialogFragment.newInstance(s, object : MenuDialogFragment.OnSelectListener {
				override fun onSelect(position: Int) {
					when (position) {
						0 -> {
							val permissions: MutableList<String> = ArrayList()
							if (Build.VERSION.SDK_INT in 23..29) {
								permissions.add("android.permission.READ_EXTERNAL_STORAGE")
							}
							GrantHelper.permissions(
								requireActivity(),
								permissions.toTypedArray()
							) { granted, message ->
								if (granted) {
									photoFromGallery()
								} else if (!isDetached) {
									NotificationHelper.snackbar(
										requireActivity(),
										R.id.content,
										message
									)
								}
							}
						}

						1 -> {
							val permissions: MutableList<String> = ArrayList()
							if (Build.VERSION.SDK_INT >= 23) {
								if (Build.VERSION.SDK_INT < 30) {
									permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
								}
								permissions.add("android.permission.CAMERA")
							}
							GrantHelper.permissions(
								requireActivity(),
								permissions.toTypedArray()
							) { granted, message ->
								if (granted) {
									photoFromCamera()
								} else if (!isDetached) {
									NotificationHelper.snackbar(
										requireActivity(),
										R.id.content,
										message
									)
								}
							}
						}

						2 -> NavigationHelper.recordMedia(galleryResultLauncher, "video")

						3 -> NavigationHelper.recordMedia(galleryResultLauncher, "audio")
					}
				}
			}).show(
				requireActivity().supportFragmentManager,
				"image"
			)
		} catch (e: Exception) {
			// Unlike uploadAvatar, a failure to show this menu is reported through Report.crash
			// rather than dropped.
			Report.crash(e)
		}
	}

	/**
	 * Uses the same path scheme as avatarFromCamera but starts the camera through
	 * NavigationHelper.camera with the media launcher.
	 */
	internal fun photoFromCamera() {
		val cropPath = "${requireActivity().filesDir}/photo${
			Utils.formatDate(Date(), "yyyyMMdd_HHmmss")
		}.jpg"
		this.pictureImagePath = cropPath
		NavigationHelper.camera(mediaCameraResultLauncher, cropPath)
	}

	private fun activate() {
		// errors holds the texts shown to the user; fields holds the keys for showActivityDialog.
		val errors = ArrayList<String>()
		val fields = ArrayList<String>()

		val helper = AuthHelper
		val country = helper.countryCode
		// Null country, region or nickname pass these checks; only an empty string or region 0
		// counts as missing. Empty country plus region 0 gives two errors but a single "location"
		// key because of the contains checks.
		if (country != null && country.isEmpty()) {
			errors.add(LanguagePages.get("error_country_empty"))
			if (!fields.contains("location")) {
				fields.add("location")
			}
		}

		val region = helper.regionId
		if ((region != null) && region == 0) {
			errors.add(LanguagePages.get("error_region_empty"))
			if (!fields.contains("location")) {
				fields.add("location")
			}
		}

		val nickname = helper.nickname
		if ((nickname != null) && nickname.isEmpty()) {
			errors.add(LanguagePages.get("error_nickname_empty"))
			fields.add("nickname")
		}

		val logo = helper.isLogo
		// A null isLogo counts as no logo.
		if (logo != true) {
			errors.add(LanguagePages.get("error_logo_empty"))
			fields.add("logo")
		}

		val type = helper.userType
		if (type?.code?.isEmpty() == true) {
			errors.add(LanguagePages.get("error_usertype_empty"))
			fields.add("user_type")
		}

		// Local problems stop the flow before any server call; a logo under moderation takes the
		// extra server check first, otherwise activation starts directly.
		if (errors.isNotEmpty()) {
			NotificationHelper.snackbar(
				requireActivity(),
				R.id.content,
				errors.toTypedArray()
			)

			showActivityDialog(fields)
		} else if ((helper.isLogoOnModeration) == true) {
			activateUserLogoOnModeration()
		} else {
			activateUser()
		}
	}

	/**
	 * The server answer chooses the next step: active with a required check goes to
	 * checkActiveInSearch, active without one marks the user activated at once, and not active
	 * opens the service form for user_activate_in_search.
	 */
	private fun activateUser() {
		Utils.showProgress()

		UsersApiClient.availableUserActivateInSearch(object :
			UsersApiClient.AvailableUserActivateInSearchResponse {
			override fun onFailure(errors: Array<String>) {
				Utils.hideProgress()
				NotificationHelper.snackbar(activity, R.id.content, errors)
			}

			override fun onSuccess(active: Boolean, checkRequired: Boolean) {
				Utils.hideProgress()

				if (active) {
					if (checkRequired) {
						checkActiveInSearch()
					} else {
						setActivated()
					}
				} else {
					NavigationHelper.serviceForm(
						requireActivity(),
						"user_activate_in_search"
					)
				}
			}
		})
	}


	private fun activateUserLogoOnModeration() {
		// Posts an empty body and shows no progress while waiting, unlike activateUser.
		val client = ApiClient.getInstance()

		val data = HashMap<String, String>()

		client?.post("/users/checkAvailableUserActivation", data, object : ApiClient.ApiResponseHandler() {
			override fun onFailure(
				response: MutableMap<String, Any?>,
				error: ArrayList<ApiClient.ApiMessage>,
				success: ArrayList<ApiClient.ApiMessage>,
			) {
				NotificationHelper.snackbar(
					requireActivity(),
					R.id.content,
					LanguagePages.get("error")
				)
			}

			override fun onSuccess(
				response: MutableMap<String, Any?>,
				error: ArrayList<ApiClient.ApiMessage>,
				success: ArrayList<ApiClient.ApiMessage>,
			) {
				// An empty response shows the access-denied text with its HTML stripped by
				// converting the parsed result to a plain string.
				if (response.isEmpty()) {
					NotificationHelper.snackbar(
						requireActivity(),
						R.id.content,
						HtmlCompat.fromHtml(
							LanguagePages.get("access_denied"), HtmlCompat.FROM_HTML_MODE_LEGACY
						).toString()
					)

					return
				}

				if (error.isNotEmpty()) {
					val values = ArrayList<String>()

					for (message in error) {
						values.add(message.text)
					}

					NotificationHelper.snackbar(
						requireActivity(),
						R.id.content,
						values.toTypedArray()
					)

					return
				}

				// The shape of data.fields decides the outcome: a list or a Gson LinkedTreeMap
				// object. A null list or an empty object starts activation; anything else there
				// shows the moderation notice. A missing key or other type does nothing.
				val map = Utils.getMapItem(response, "data")

				if ((map != null) && map.containsKey("fields")) {
					when (map.get("fields")) {
						is ArrayList<*> -> {
							val fields = Utils.getListItem(map, "fields")
							if (fields == null) {
								activateUser()
							} else {
								NotificationHelper.snackbar(
									requireActivity(),
									R.id.content,
									LanguagePages.get("text_logo_on_moderation")
								)
							}
						}

						is LinkedTreeMap<*, *> -> {
							val settings = Utils.getMapItem(map, "fields")
							if (settings != null) {
								if (settings.isEmpty()) {
									activateUser()
								} else {
									NotificationHelper.snackbar(
										requireActivity(),
										R.id.content,
										LanguagePages.get("text_logo_on_moderation")
									)
								}
							}
						}

						else -> {}
					}
				}
			}
		})
	}

	/**
	 * Reached only from activateUser when the server asks for a check; success marks the user
	 * activated.
	 */
	private fun checkActiveInSearch() {
		Utils.showProgress()

		UsersApiClient.checkActiveInSearch(object : UsersApiClient.ActiveInSearchResponse {
			override fun onFailure(errors: Array<String>) {
				Utils.hideProgress()
				NotificationHelper.snackbar(activity, R.id.content, errors)
			}

			override fun onSuccess() {
				Utils.hideProgress()

				setActivated()
			}

		})
	}

	private fun setActivated() {
		mActivate?.visibility = View.GONE
		mLogoOnModeration?.visibility = View.GONE

		// Storing activity in AuthHelper keeps the button hidden on the next populate without
		// reloading the profile.
		AuthHelper.activity = true

		NotificationHelper.snackbar(
			requireActivity(),
			R.id.content,
			LanguagePages.get("text_user_activated")
		)
	}

	/**
	 * A null bitmap only hides progress that the camera launcher may have shown. The bitmap is
	 * passed through Utils.getResizedBitmap with 1024 before upload.
	 */
	internal fun onAvatarSelect(bitmap: Bitmap?) {
		if (bitmap == null) {
			Utils.hideProgress()
			return
		}

		Utils.showProgress()

		UsersApiClient.avatar(Utils.getResizedBitmap(bitmap, 1024), object : UsersApiClient.AvatarResponse {
			override fun onFailure(errors: Array<String>) {
				Utils.hideProgress()
				NotificationHelper.snackbar(activity, R.id.content, errors)
			}

			override fun onSuccess() {
				// The cached icon is cleared so the next load cannot show the previous avatar.
				user?.icon?.clearCache()

				// The UI refresh waits until the future passed to ApplicationHelper.init is
				// completed with a value; thenAccept may run off the main thread, so the view work
				// is posted with runOnUiThread.
				val callback = CompletableFuture<Boolean>()
				callback.thenAccept {
					val activity = requireActivity()
					activity.runOnUiThread {
						(requireActivity() as? HomeActivity)?.let { homeActivity ->
							ApplicationHelper.instance?.setUser(homeActivity)
						}

						if (mUserLogo != null) {
							// The image is read from AuthHelper.icon, which reflects the state
							// after init, not from the user loaded at construction.
							Glide.with(this@ProfileFragment)
								.load(AuthHelper.icon.getImagePath("great"))
								.listener(object : RequestListener<Drawable> {
									override fun onLoadFailed(
										e: GlideException?,
										model: Any?,
										target: Target<Drawable>,
										isFirstResource: Boolean,
									): Boolean {
										if (!Utils.isConnectedToInternet()) {
											NavigationHelper.connect(requireActivity())
										}

										return false
									}

									override fun onResourceReady(
										resource: Drawable,
										model: Any,
										target: Target<Drawable>,
										dataSource: DataSource,
										isFirstResource: Boolean,
									): Boolean {
										return false
									}
								})
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.centerCrop()
								.placeholder(R.drawable.user_big)
								.error(R.drawable.user_big)
								.override(300, 300)
								.into(mUserLogo!!)
						}

						Utils.hideProgress()

						NotificationHelper.snackbar(
							requireActivity(),
							R.id.content,
							LanguagePages.get("image_saved")
						)

						AnalyticsHelper.trackEvent("profile_complete")
					}
				}
				ApplicationHelper.instance?.init(callback)
			}
		})
	}

	/**
	 * Same null and resize handling as onAvatarSelect, but the upload goes through
	 * Media.uploadImage and success reloads the slider.
	 */
	internal fun onPhotoSelect(bitmap: Bitmap?) {
		if (bitmap == null) {
			Utils.hideProgress()
			return
		}

		Utils.showProgress()

		Media.uploadImage(Utils.getResizedBitmap(bitmap, 1024), object : Media.SaveResponse {
			override fun onFailure(errors: Array<String>) {
				Utils.hideProgress()

				NotificationHelper.snackbar(activity, R.id.content, errors)
			}

			override fun onSuccess(messages: Array<String>) {
				Utils.hideProgress()

				sliderView?.load()

				NotificationHelper.snackbar(
					requireActivity(),
					R.id.content,
					LanguagePages.get("image_saved")
				)
			}
		})
	}

	private fun renderSections(sections: Array<Section>) {
		// Old section views are removed first, so repeated populate calls do not stack duplicates.
		sectionsLayout?.removeAllViews()

		for (i in sections.indices) {
			val section = sections[i]

			var fields = ""
			for (field in section.fields) {
				val isNotDetached = isAdded && !isDetached
				// When the fragment is not attached, requireActivity would throw, so a fixed hex
				// color is used instead of the theme color.
				val colorHex =
					if (isNotDetached) Integer.toHexString(ContextCompat.getColor(requireActivity(), R.color.text))
						.substring(2)
					else "5F5F5F"

				val htmlTemplate = "<span style=\"color:#%s;\">%s:</span> %s<br>"
				val fieldHtml = String.format(
					htmlTemplate,
					colorHex,
					field.name,
					field.stringValue.takeIf { !it.isNullOrEmpty() } ?: "-"
				)

				fields += fieldHtml
			}

			// Each field line ends in a break tag; the last one is removed so the block has no
			// trailing blank line. A section with no fields yields an empty string and its fields
			// view is hidden.
			fields = fields.trim().removeSuffix("<br>")

			val view = LayoutInflater.from(requireActivity())
				.inflate(R.layout.profile_section, null, false)

			val sectionView = view.findViewById<TextView>(R.id.section)!!
			sectionView.text = section.name

			val fieldsView = view.findViewById<TextView>(R.id.fields)!!

			if (fields.isNotEmpty()) {
				fieldsView.text = HtmlCompat.fromHtml(fields, 0)
			} else {
				fieldsView.visibility = View.GONE
			}

			val btEdit = view.findViewById<TextView>(R.id.bt_edit)!!
			btEdit.text = LanguagePages.get("btn_edit")
			// This editor is opened through requireActivity, not the edit launcher, so returning
			// from it does not trigger onChanged.
			btEdit.setOnClickListener { _: View? ->
				NavigationHelper.edit(requireActivity(), section.gid, section.name)
			}

			// Only the last section hides its separator; with three sections, i equal to 2 gives 3
			// >= 3.
			if ((i + 1) >= sections.size) {
				view.findViewById<View>(R.id.separator)!!.visibility = View.GONE
			}

			sectionsLayout?.addView(view)
		}
	}

	private fun setTexts() {
		(requireActivity() as? HomeActivity)?.supportActionBar?.setTitle(
			LanguagePages.get("page_my_profile")
		)

		editButton?.text = LanguagePages.get("btn_edit")
		sliderPhotos?.text = LanguagePages.get("photos")
		uploadButton?.text = LanguagePages.get("gallery_btn_upload")

		if (upgradeButton != null) {
			val helper = AuthHelper
			// Premium users with more than one day left see the count with the days text, e.g. 5
			// gives "5" followed by that text; one day, zero, a null count or no premium all show
			// the upgrade label.
			val label = if (helper.isPremium == true) {
				val premiumLeft = helper.premiumLeft
				if (premiumLeft != null && premiumLeft > 1) {
					val daysText = LanguagePages.get("days")
					"${helper.premiumLeft} $daysText"
				} else {
					LanguagePages.get("upgrade")
				}
			} else {
				LanguagePages.get("upgrade")
			}
			upgradeButton?.text = label
		}

		upgradeText?.text = LanguagePages.get("upgrade_text")
		streamButton?.text = LanguagePages.get("start_stream")

	}

	/**
	 * Each lookup leaves its field null when the layout lacks that id.
	 */
	private fun setupUI(view: View) {
		mUserName = view.findViewById(R.id.user_name)
		mUserName = view.findViewById(R.id.user_name)
		mLookingFor = view.findViewById(R.id.looking_for)
		mUserLocation = view.findViewById(R.id.user_location)
		mUserLogo = view.findViewById(R.id.user_logo)
		mLogoOnModeration = view.findViewById(R.id.logo_moderation_container)
		mTvLogoOnModeration = view.findViewById(R.id.tvLogoOnModeration)
		fabAvatarAdd = view.findViewById(R.id.fabAvatarAdd)
		fabInfoEdit = view.findViewById(R.id.fabInfoEdit)

		upgradeLayout = view.findViewById(R.id.upgrade)
		upgradeButton = view.findViewById(R.id.upgrade_button)
		upgradeText = view.findViewById(R.id.upgrade_text)

		mActivate = view.findViewById(R.id.activate_user)
		editButton = view.findViewById(R.id.bt_edit)
		sliderPhotos = view.findViewById(R.id.text_photos)
		sliderStub = view.findViewById(R.id.slider_stub)
		uploadButton = view.findViewById(R.id.bt_upload)
		uploadLayout = view.findViewById(R.id.upload_layout)
		sectionsLayout = view.findViewById(R.id.sections)
		streamButton = view.findViewById(R.id.start_stream)
	}

	fun finalize() {
		// Detaches the current avatar drawable from its view.
		mUserLogo?.setImageDrawable(null)
	}

	companion object {
		/**
		 * Arguments are set to an empty Bundle, so the fragment's arguments are non-null.
		 */
		fun newInstance() = ProfileFragment().apply {
			arguments = Bundle()
		}
	}
}

/**
 * Shortens the ActivityResult type used by onChanged.
 */
private typealias ActivityResultOf = androidx.activity.result.ActivityResult
