/*
 * Hosts a set of dialogs on an otherwise empty activity and picks which one to show from an intent
 * extra, both at creation and on each new intent. The login dialog fetches an active code, shows
 * it with a QR image, and then polls the user info for that code every 5 seconds through
 * retryRunnable. A successful poll posts a LoginEvent, which this same activity receives to
 * dismiss the login dialog. An expired code instead fades in a renew overlay. Each dismiss
 * listener clears its dialog field and finishes the activity once no dialog is still showing.
 */
package vn.dordevia.tvbox.activity

import android.app.Dialog
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.api.MediaApi
import background.app.android.base.BaseIconFontView
import app.browse.BaseActivity
import app.browse.DeviceUtils2
import com.bumptech.glide.Glide
import app.dialog.NoticeDialog
import app.dialog.VipDialogs
import io.reactivex.rxjava3.disposables.Disposable
import event.LoginEvent
import event.LogoutEvent
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import app.ui.ThumbnailLoader
import java.net.UnknownHostException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import net.glxn.qrgen.android.QRCode
import app.util.DialogUtils
import app.util.FontProvider
import util.AppUtils
import vn.dordevia.tv.R
import vn.dordevia.tvbox.base.TVApp
import vn.dordevia.tvbox.model.UserInfo

class DialogActivity : BaseActivity() {
    /**
     * String keys for the intent extras, read in handleIntentExtras and in the polling success
     * path.
     */
    enum class ExtraKey(val value: String) {
        EXTRA_DIALOG_TYPE("extra_dialog_type"),
        EXTRA_SHOW_MY_MUSIC_AFTER_LOGIN("extra_show_my_music_after_login")
    }

    /**
     * Sent as an ordinal int extra and mapped back by index into values(); VIP_FPT has no branch,
     * so it falls into the empty else and shows nothing.
     */
    enum class DialogType {
        LOGIN, NO_INTERNET, VIP, VIP_FPT
    }

    /**
     * Built during activity construction, so it posts to the main thread; every post and removal
     * of retryRunnable goes through this one instance.
     */
    private val handler = Handler()
    /**
     * Last code returned by the server; retryRunnable passes it to getUserInfo on each poll.
     */
    private var activeCode: String? = null
    private var activeCodeDisposable: Disposable? = null

    /**
     * Each dialog field is set to null in its own dismiss listener, so the next request for that
     * type builds a fresh dialog.
     */
    private var loginDialog: Dialog? = null
    private var vipDialog: Dialog? = null
    private var confirmDialog: Dialog? = null
    private var noInternetDialog: Dialog? = null
    private var loginDisposable: Disposable? = null
    /**
     * These views are looked up in the login dialog's show listener, so they stay null until that
     * dialog is first shown; loadQrCode and the key listener rely on that having happened.
     */
    private var loginRoot: ViewGroup? = null
    private var activeCodeText: TextView? = null
    private var customIcon: ImageView? = null
    private var renewGroup: ViewGroup? = null
    private var renewIcon: ImageView? = null
    private var renewTitle: TextView? = null
    private var renewCodeText: TextView? = null

    /**
     * Called from the dismiss listeners after they null their own field, so the dialog being
     * dismissed is not counted; the activity finishes only when none of the four is showing.
     */
    private fun finishIfNoDialogs() {
        loginDialog?.let { if(it.isShowing) return }
        vipDialog?.let { if(it.isShowing) return }
        noInternetDialog?.let { if(it.isShowing) return }
        confirmDialog?.let { if(it.isShowing) return }

        finish()
    }

    /**
     * Request active code
     */
    private fun requestActiveCode() {
        // Drops any earlier request so a renew click does not leave two subscriptions writing the
        // code and starting polls.
        disposeAndClear(activeCodeDisposable)
        activeCodeDisposable = MediaApi.getActiveCode()
                .subscribe(
                        Consumer {
                            activeCode = it.code
                            activeCodeText!!.text = " %s ".format(activeCode)

                            // The same dimension is used for width and height, so the QR bitmap is
                            // square.
                            val qrSize: Int = resources.getDimension(R.dimen._190dp).toInt()
                            val bitmap = QRCode.from(it.linkQR).withSize(qrSize, qrSize).bitmap()
                            Glide.with(this@DialogActivity).load(bitmap).into(customIcon!!)

                            // Polling starts only after a code arrives; if the request fails,
                            // ThrowableLogger just prints it and no poll is scheduled.
                            handler.postDelayed(retryRunnable, 5000)
                        },
                        ThrowableLogger,
                        Action { this.onActiveCodeComplete() }
                )
        addDisposable(activeCodeDisposable)
    }

    private fun onActiveCodeComplete() {
    }

    /**
     * Parse extras of intent then show corresponding dialog.
     *
     * @param extras which contains key to create appropriate dialog
     */
    private fun handleIntentExtras(extras: Bundle?) {
        if (extras != null) {
            // A missing key defaults to 0, which is LOGIN; for example, an extra of 2 gives VIP.
            val dialogType = DialogType.values()[extras.getInt(ExtraKey.EXTRA_DIALOG_TYPE.value, 0)]
            when (dialogType) {
                DialogType.LOGIN -> showLoginDialog()
                DialogType.NO_INTERNET -> {
                    // On repeated intents, the existing dialog is reused rather than built again.
                    if (noInternetDialog == null) {
                        noInternetDialog = NoticeDialog.create(this, R.drawable.vector_nosignal_normal,
                                getString(R.string.lost_connection),
                                getString(R.string.lost_connection_prompt),
                                false, R.dimen.text_dialog_title, getString(R.string.quit), null,
                                true)
                        noInternetDialog!!.setOnDismissListener(NoInternetDismissListener())
                    }
                    // The isFinishing check skips showing a dialog while the activity is being
                    // torn down; the isShowing check avoids a second show.
                    if (!isFinishing && !noInternetDialog!!.isShowing) {
                        noInternetDialog!!.show()
                    }
                }
                DialogType.VIP -> showVipDialog()
                else -> {
                }
            }
        }
    }

    private fun showLoginDialog() {
        if (loginDialog == null) {
            // The view lookups and the first code request run in the show listener, so they happen
            // after the dialog's layout is in place.
            loginDialog = DialogUtils.Companion.createDialog(this, R.layout.dialog_login, true, DialogInterface.OnShowListener { _ ->
                loginRoot = loginDialog!!.findViewById(R.id.rl_dialog_login)
                customIcon = loginDialog!!.findViewById(R.id.custom_icon_in_dialog)
                activeCodeText = loginDialog!!.findViewById(R.id.tv_active_code_in_dialog_login)
                val arrowRightQR: TextView = loginDialog!!.findViewById(R.id.tv_arrow_right_qr)!!
                val arrowRightWebsite: TextView = loginDialog!!.findViewById(R.id.tv_arrow_right_website)!!
                val dialogCancel: TextView = loginDialog!!.findViewById(R.id.dialog_cancel)!!
                arrowRightQR.typeface = FontProvider.getTypeface(this@DialogActivity)
                arrowRightWebsite.typeface = FontProvider.getTypeface(this@DialogActivity)
                renewGroup = loginDialog!!.findViewById(R.id.include_renew_active_code)
                renewIcon = renewGroup!!.findViewById(R.id.iv_renew_active_code)
                renewTitle = renewGroup!!.findViewById(R.id.tv_renew_title)
                renewCodeText = renewGroup!!.findViewById(R.id.tv_renew_code)
                // Fetches a new code, which restarts polling once it arrives, and hides the
                // overlay right away.
                renewCodeText!!.setOnClickListener { _ ->
                    requestActiveCode()
                    renewGroup!!.visibility = View.GONE
                }
                dialogCancel.setOnClickListener { _ -> loginDialog!!.dismiss() }
                requestActiveCode()
            })
            loginDialog!!.setOnDismissListener(LoginDismissListener())
            // Returns true to consume the key: while the renew overlay is visible, only navigation
            // and confirm keys get through, so the user can just move focus and press the renew
            // button.
            loginDialog!!.setOnKeyListener { _, keyCode, _ ->
                // Consume key when user need clicks on renew button.
                loginDialog != null && renewGroup!!.visibility == View.VISIBLE
                        && !DeviceUtils2.isNavigationKey(keyCode) && !DeviceUtils2.isConfirmKey(keyCode)
            }
        }
        if (!isFinishing && !loginDialog!!.isShowing) {
            loginDialog!!.show()
        }
    }

    // Polls the login state of the current active code
    private val retryRunnable = object: Runnable {
        // Within this object, the success and error callbacks refer to this Runnable, so the
        // removeCallbacks and postDelayed calls there act on retryRunnable itself.
        override fun run() {
            disposeAndClear(loginDisposable)
            // This subscription is not passed to addDisposable; it is disposed here before each
            // poll and by LoginDismissListener.
            loginDisposable = MediaApi.getUserInfo(activeCode)
                    .subscribe(
                            Consumer<UserInfo> { _ ->
                                disposeAndClear(loginDisposable)

                                // Disable retry runnable
                                handler.removeCallbacks(this)

                                val extras = intent?.extras
                                // Falls back to false when the intent has no extras or lacks the
                                // key.
                                val needOpenMyMusic = extras?.getBoolean(ExtraKey.EXTRA_SHOW_MY_MUSIC_AFTER_LOGIN.value) ?: false
                                // Post login event
                                EventBus.getDefault().post(LoginEvent(false, needOpenMyMusic))
                            },
                            Consumer<Throwable> { t ->
                                if(t !is UnknownHostException) {
                                    // Lookup failures are not tracked, but they are still retried
                                    // below like any other non-expiry error.
                                    TVApp.trackEvent(this@DialogActivity, "Login", "Login", "LoginError")
                                }

                                // An expired code stops polling and shows the renew overlay; any
                                // other error schedules the next poll 5 seconds later.
                                if (t is MediaApi.ActiveCodeExpiredException) {
                                    loadQrCode()
                                } else {
                                    handler.postDelayed(this, 5000)
                                }
                            }
                    )
        }
    }

    /**
     * Stops polling, then passes a capture of the login root through ThumbnailLoader and uses the
     * result as the renew overlay's image.
     */
    private fun loadQrCode() {
        // Disable retry runnable
        handler.removeCallbacks(retryRunnable)

        addDisposable(ThumbnailLoader.load(this, AppUtils.captureView(loginRoot!!))
                .subscribe(
                        Consumer { bitmap ->
                            renewIcon!!.setImageBitmap(bitmap)
                            renewGroup!!.visibility = View.VISIBLE
                            // Starts fully transparent so the overlay fades in over 1000 ms.
                            renewGroup!!.alpha = 0f
                            renewGroup!!.animate()
                                    .alpha(1.0f)
                                    .setDuration(1000)
                                    .setListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationStart(animation: Animator) {
                                            // The title and renew button stay hidden during the
                                            // fade, so only the image shows until the animation
                                            // ends.
                                            renewTitle!!.visibility = View.GONE
                                            renewCodeText!!.visibility = View.GONE
                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            renewGroup!!.visibility = View.VISIBLE
                                            renewTitle!!.visibility = View.VISIBLE
                                            renewCodeText!!.visibility = View.VISIBLE
                                            // Focus moves to the renew button so that a confirm
                                            // key, which the key listener lets through, presses
                                            // it.
                                            renewCodeText!!.requestFocus()
                                        }
                                    })
                                    .start()
                        },
                        ThrowableLogger,
                        Action { this.onQrLoadComplete() }
                )
        )
    }

    private fun onQrLoadComplete() {
    }

    private fun showVipDialog() {
        if (vipDialog == null) {
            vipDialog = VipDialogs.createUpgradeVip(this, null)

            // The typeface is set only once, when the dialog is created, because the dialog is
            // reused until it is dismissed.
            val customIcon : BaseIconFontView = vipDialog!!.findViewById(R.id.custom_icon_in_dialog)!!
            customIcon.typeface = FontProvider.getTypeface(this)
            vipDialog!!.setOnDismissListener(VipDismissListener())
        }

        if (!isFinishing && !vipDialog!!.isShowing) {
            vipDialog!!.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity's own content is an empty frame; all visible UI comes from the dialogs.
        setContentView(FrameLayout(this))
        handleIntentExtras(intent.extras)
        // Guards against registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginEvent: LoginEvent) {
        // When user login, dismiss login dialog
        loginDialog?.dismiss()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent can open another dialog type on top of ones already showing.
        handleIntentExtras(intent.extras)
    }

    private inner class LoginDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface) {
            // Stops the code request, the poll in flight and any pending poll, so nothing touches
            // the dismissed dialog's views afterward.
            disposeAndClear(activeCodeDisposable)
            disposeAndClear(loginDisposable)

            // Disable retry runnable
            handler.removeCallbacks(retryRunnable)

            // Nulling the field means the next LOGIN request builds a new dialog and fetches a new
            // code.
            loginDialog = null

            finishIfNoDialogs()
        }
    }

    private inner class NoInternetDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface) {
            noInternetDialog = null

            finishIfNoDialogs()
        }
    }

    private inner class VipDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface) {
            vipDialog = null

            // A LogoutEvent is posted every time the VIP dialog is dismissed, however that
            // happens.
            EventBus.getDefault().post(LogoutEvent())
            finishIfNoDialogs()
        }
    }

    private object ThrowableLogger: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Errors are only printed; no retry or user message follows from here.
            t.printStackTrace()
        }
    }
}
