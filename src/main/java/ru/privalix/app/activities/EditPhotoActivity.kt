/*
 * Lets the logged-in user crop, rotate or delete their avatar. onCreate checks login, asks the
 * server for the avatar URL and downloads the bitmap into a crop view locked to a square. It keeps
 * the action buttons hidden until the download callback runs. Rotating asks the server first and
 * turns the local view only after a clean reply; saving maps the crop rectangle back onto the
 * unrotated image using the bitmap size stored at download. Every server reply is checked for
 * subscription permission first, then for error messages, and only then acted on.
 */
package ru.privalix.app.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.canhub.cropper.CropImageView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.ApiClient
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.DownloadImageHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.User

class EditPhotoActivity : BaseActivity() {

	override var isBackNavigation = true
	override var isBottomNavigation = false

	private var user: User? = null
	/**
	 * Pixel size of the downloaded bitmap; both stay 0 until processFinish gets a non-null bitmap,
	 * and the save mapping subtracts rectangle edges from them.
	 */
	private var imageWidth = 0
	private var imageHeight = 0

	/**
	 * Hidden in onCreate and shown only from the download callback.
	 */
	private var fabContainer: LinearLayout? = null

	private var avatarImageView: CropImageView? = null

	/** {@inheritDoc} */
	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		setContentView(R.layout.edit_photo)

		// Авторизация пользователя
		if (!AuthHelper.isLogged()) {
			// Returns before any view is bound, so none of the listeners below exist for a
			// logged-out user.
			NavigationHelper.login(this)
			return
		}

		user = AuthHelper.load()

		// Инициализация компонентов
		avatarImageView = findViewById(R.id.photoImageView)
		// A fixed 1:1 ratio keeps the crop rectangle square, which is why saving sends one width
		// for both sides.
		avatarImageView?.let {
			it.setAspectRatio(1, 1)
			it.setFixedAspectRatio(true)
		}

		// Получение url аватара пользователя
		avatarImageView?.setFixedAspectRatio(true)
		val params = hashMapOf<String, String>()
		// The callback reads fabContainer, which is assigned further down in onCreate; the safe
		// calls simply skip it while it is null.
		ApiClient.getInstance()?.post("/users/load_avatar", params, object: ApiClient.ApiResponseHandler() {
			override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {

				// Проверка доступности функций подписки / тарифа
				if (!Utils.checkPermissions(response)) {

					// Переход на покупку подписки / тарифа
					MessagesHelper.getInstance()?.add(LanguagePages.get("access_denied"))
					// On a permission failure the message is queued and the subscription screen
					// opens; the crop view stays empty.
					NavigationHelper.subscription(ApplicationHelper.instance?.activity, SettingsHelper.getSubscription())
					return

				}

				// Вывод ошибок
				if (error.isNotEmpty()) {
					val errors: MutableList<String> = arrayListOf()
					error.forEach {
						errors.add(it.text)
					}

					NotificationHelper.snackbar(this@EditPhotoActivity, R.id.content, errors.toTypedArray())
					return
				}

				// Получение и отображение аватара пользователя
				val responseDataMap = Utils.getMapItem(response, "data") ?: return
				val imageUrl = Utils.getStringItem(responseDataMap, "image_url")
				if (imageUrl.isEmpty()) {
					return
				}
				Utils.showProgress()
				val downloadImageResponse = object : DownloadImageHelper.DownloadImageResponse {
					// Runs even when output is null: progress is hidden and the buttons are shown,
					// but imageWidth and imageHeight keep their old values.
					override fun processFinish(output: Bitmap?) {
						output?.let {
							avatarImageView?.setImageBitmap(it)
							imageWidth = it.width
							imageHeight = it.height
						}
						Utils.hideProgress()
						fabContainer?.visibility = View.VISIBLE
					}
				}
				DownloadImageHelper(downloadImageResponse).execute(imageUrl)

			}
		})


		fabContainer = findViewById(R.id.fabContainer)
		fabContainer?.visibility = View.GONE
		val rotateLeftFabView = findViewById<ImageView>(R.id.fabRotateLeft)
		val rotateRightFabView = findViewById<ImageView>(R.id.fabRotateRight)
		val saveFabView = findViewById<ImageView>(R.id.fabSaveImage)

		rotateLeftFabView?.setOnClickListener { rotateLeft(this, it) }
		rotateRightFabView?.setOnClickListener { rotateRight(this, it) }
		saveFabView?.setOnClickListener { _ ->
			avatarImageView?.let { cropImage ->

				val rect = cropImage.cropRect
				rect?.let {

					// Only the width is read because the fixed aspect ratio makes the rectangle
					// square.
					val width = it.width()
					val rotatedDegrees = cropImage.rotatedDegrees

					// Получение левого отступа в зависимости от угла поворота
					val originX = when (rotatedDegrees) {
						90 -> {
							imageHeight - rect.bottom
						}
						180 -> {
							imageWidth - rect.right
						}
						270 -> {
							rect.top
						}
						else -> {
							rect.left
						}
					}

					// Получение верхнего отступа в зависимости от угла поворота
					val originY = when (rotatedDegrees) {
						90 -> {
							rect.left
						}
						180 -> {
							imageHeight - rect.bottom
						}
						270 -> {
							imageWidth - rect.right
						}
						else -> {
							rect.top
						}
					}

					// Сохранение аватара
					val params = hashMapOf<String, String>()
					params["x1"] = Convert.stringValue(originX)
					params["y1"] = Convert.stringValue(originY)
					params["width"] = Convert.stringValue(width)
					// height repeats width, so the server always receives a square region.
					params["height"] = Convert.stringValue(width)

					Utils.showProgress()
					val apiClient = ApiClient.getInstance()
					apiClient?.post("/users/recropAvatar", params, object: ApiClient.ApiResponseHandler() {
						override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {

							// Проверка доступности функций подписки / тарифа
							if (!Utils.checkPermissions(response)) {

								// Переход на покупку подписки / тарифа
								MessagesHelper.getInstance()?.add(LanguagePages.get("access_denied"))
								NavigationHelper.subscription(ApplicationHelper.instance?.activity, SettingsHelper.getSubscription())
								return

							}

							// Вывод ошибок
							if (error.isNotEmpty()) {
								// Progress is hidden before the snackbar so the error stays
								// readable.
								Utils.hideProgress()
								NotificationHelper.snackbar(this@EditPhotoActivity, R.id.content, error.map { it.text }.toTypedArray())
								return
							}

							cropImage.let {
								// The icon cache is cleared so the re-cropped avatar is fetched
								// again. The screen closes only after this succeeds.
								AuthHelper.getIcon()?.clearCache()
								Utils.hideProgress()
								MessagesHelper.getInstance()?.add(LanguagePages.get("image_saved"))
								close()
							}
						}
						// A transport failure only hides the progress indicator; no message is
						// shown, and the screen stays open for another attempt.
						override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
							Utils.hideProgress()
						}
					})

				} ?: return@setOnClickListener

			} ?: return@setOnClickListener
		}

		// Sets the title now; onMessageEvent calls it again whenever the language pages change.
		setLangs()
	}

	/**
	 * Инициализация меню
	 *
	 * @param menu
	 *
	 * @return {@inheritDoc}
	 */
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// The photo menu holds the delete action handled in onOptionsItemSelected.
		menuInflater.inflate(R.menu.photo, menu)
		return true
	}

	/** {@inheritDoc} */
	@Subscribe(threadMode = ThreadMode.MAIN)
	override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
		super.onMessageEvent(event)
		setLangs()
	}

	/**
	 * Выбор пункта меню
	 *
	 * @param item
	 *
	 * @return {@inheritDoc}
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		/*
		 * Удаление аватара
		 */
		if (item.itemId == R.id.action_photo_delete) {

			// Подтверждение удаления
			val builder1 = AlertDialog.Builder(this)
			builder1.setMessage(LanguagePages.get("text_confirm_delete"))
			// Only the positive button starts deletion. Cancel, back or an outside tap just
			// dismisses.
			builder1.setPositiveButton(LanguagePages.get("ok")) { dialog, _ ->
				dialog.dismiss()
				deleteAvatar()
			}
			builder1.setNegativeButton(LanguagePages.get("btn_cancel")) { dialog, _ ->
				dialog.dismiss()
			}
			builder1.setCancelable(true)
			builder1.setOnDismissListener { dialog -> dialog.dismiss() }

			val alert11 = builder1.create()
			alert11.show()

			// The delete item is handled here and never reaches the base class handler.
			return false

		}

		return super.onOptionsItemSelected(item)
	}

	/** {@inheritDoc} */
	override fun onResume() {
		super.onResume()

		// Авторизация пользователя
		if (!AuthHelper.isLogged()) {
			// Rechecks login on return to the screen, but unlike onCreate does not stop any
			// further work.
			NavigationHelper.login(this)
		}

	}

	override fun close() {
		// Hides the keyboard before finishing. Used by the successful save and delete paths.
		Utils.hideKeyboard(this)
		finish()
	}

	/**
	 * Поворот фотографии на -90°
	 *
	 * @param activity
	 * @param view
	 */
	private fun rotateLeft(activity: EditPhotoActivity, view: View) {
		// The server rotates first. The local view turns only after a clean reply, so the
		// rotatedDegrees used by the save mapping follows what the server did. The server path
		// carries 90 while the view turns by −90.
		Utils.showProgress()
		val params = hashMapOf<String, String>()
		ApiClient.getInstance()?.post("/users/photoRotate/90", params, object: ApiClient.ApiResponseHandler() {
			override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
				// Hidden first thing, so every exit below, including the permission redirect,
				// clears the progress indicator.
				Utils.hideProgress()

				// Проверка доступности функций подписки / тарифа
				if (!Utils.checkPermissions(response)) {

					// Переход на покупку подписки / тарифа
					MessagesHelper.getInstance()?.add(LanguagePages.get("access_denied"))
					NavigationHelper.subscription(ApplicationHelper.instance?.activity, SettingsHelper.getSubscription())
					return

				}

				if (error.isNotEmpty()) {
					NotificationHelper.snackbar(this@EditPhotoActivity, R.id.content, error.map { it.text }.toTypedArray())
					return
				}
				// Changes the crop view's rotatedDegrees, which the save handler reads to pick its
				// mapping.
				activity.avatarImageView?.rotateImage(-90)
			}
			override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
				Utils.hideProgress()
			}
		})
	}

	/**
	 * Поворот фотографии на 90°
	 *
	 * @param activity
	 * @param view
	 */
	private fun rotateRight(activity: EditPhotoActivity, view: View) {
		Utils.showProgress()
		val params = hashMapOf<String, String>()
		// Mirror of rotateLeft: the path carries −90 and the view turns by 90 after a clean reply.
		ApiClient.getInstance()?.post("/users/photoRotate/-90", params, object: ApiClient.ApiResponseHandler() {
			override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
				Utils.hideProgress()

				// Проверка доступности функций подписки / тарифа
				if (!Utils.checkPermissions(response)) {

					// Переход на покупку подписки / тарифа
					MessagesHelper.getInstance()?.add(LanguagePages.get("access_denied"))
					NavigationHelper.subscription(ApplicationHelper.instance?.activity, SettingsHelper.getSubscription())
					return

				}

				if (error.isNotEmpty()) {
					NotificationHelper.snackbar(this@EditPhotoActivity, R.id.content, error.map { it.text }.toTypedArray())
					return
				}
				activity.avatarImageView?.rotateImage(90)
			}
			override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
				Utils.hideProgress()
			}
		})
	}

	/**
	 * Удаление аватара
	 */
	private fun deleteAvatar() {
		Utils.showProgress()
		UsersApiClient.deleteAvatar(object: UsersApiClient.DeleteAvatarResponse {
			override fun onSuccess() {
				// Marks the user as having no logo. userLogo is then given a 100×100
				// centre-cropped thumbnail of the default drawable.
				AuthHelper.setLogo(false)
				val avatarBitmap = ThumbnailUtils.extractThumbnail(
					BitmapFactory.decodeResource(this@EditPhotoActivity.resources, R.drawable.user_big),
					100,
					100
				)
				userLogo?.setImageBitmap(avatarBitmap)
				AuthHelper.setActivity(false)
				// Resets the shared icon so other screens stop showing the deleted avatar.
				AuthHelper.getIcon()?.reset()
				Utils.hideProgress()
				MessagesHelper.getInstance()?.add(LanguagePages.get("text_saved"))
				close()
			}

			// Errors arrive already as strings and go straight to the snackbar; the screen stays
			// open.
			override fun onFailure(errors: Array<String>) {
				Utils.hideProgress()
				NotificationHelper.snackbar(this@EditPhotoActivity, R.id.content, errors)
			}
		})
	}

	/**
	 * Установка языковых констант в активити
	 */
	private fun setLangs() {
		supportActionBar?.setTitle(LanguagePages.get("text_edit_photo"))
	}

}
