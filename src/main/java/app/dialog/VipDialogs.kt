/*
 * Builds and wires the app's modal dialogs: VIP requirement and success notices, update prompts,
 * upgrade, app info, a generic confirm box, and a login dialog driven by an activation code. Each
 * builder gets a dialog from DialogUtils.createDialog with its layout, finds its views, fills them
 * and attaches click handlers. Those handlers dismiss the dialog before calling the caller's
 * listener. The login flow keeps its views, code, dialog and Rx subscriptions in companion-object
 * fields, so only one login dialog is tracked at a time. Its order is: show, look up views,
 * request a code, poll user info every 5 seconds, then either dismiss and post LoginEvent or show
 * a renew panel when the code expires.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.api.MediaApi
import app.browse.DeviceUtils2
import event.LoginEvent
import app.ui.ThumbnailLoader
import app.util.DialogUtils
import app.util.FontProvider
import background.app.android.base.BaseIconFontView
import com.bumptech.glide.Glide
import io.reactivex.rxjava3.disposables.Disposable
import net.glxn.qrgen.android.QRCode
import org.greenrobot.eventbus.EventBus
import util.AppUtils
import vn.dordevia.tv.R
import vn.dordevia.tvbox.model.ActiveCode
import vn.dordevia.tvbox.model.UserInfo

@Suppress("MemberVisibilityCanBePrivate")
class VipDialogs : DialogUtils() {

    /**
     * Everything lives in the companion, so the builders are called on the class and the login
     * fields below are shared by every caller. A second showLogin replaces loginDialog and the
     * cached views of the first.
     */
    companion object DialogFactory {
        //REGION REQUIRE VIP
        @JvmStatic
        fun showRequireVip(context: Context, cancelListener: View.OnClickListener?, okListener: View.OnClickListener?): Dialog {
            // The !! lookups below throw NullPointerException if the layout lacks one of these
            // ids.
            val dialog = DialogUtils.Companion.createDialog(context, R.layout.dialog_require_vip, true, null)

            val cancelBtn = dialog.findViewById<Button>(R.id.btn_cancel_in_dialog)!!
            val okBtn = dialog.findViewById<Button>(R.id.btn_ok_in_dialog)!!
            val tvContent = dialog.findViewById<TextView>(R.id.tv_des_in_dialog_require_vip)!!


            // OK takes initial focus rather than Cancel.
            okBtn.requestFocus()
            tvContent.typeface = FontProvider.getTypeface(context)
            // The string resource is parsed as HTML so its markup is rendered in the TextView.
            tvContent.text = Html.fromHtml(context.getString(R.string.dialog_require_vip_des))
            cancelBtn.setOnClickListener { v -> onRequireVipCancel(dialog, cancelListener, v) }
            okBtn.setOnClickListener { v -> onRequireVipOk(dialog, okListener, v) }

            return dialog
        }

        /**
         * Each click handler in this file dismisses its dialog first and then forwards the clicked
         * view to the caller's listener; a null listener is skipped.
         */
        private fun onRequireVipOk(dialog: Dialog, okListener: View.OnClickListener?, v: View) {
            dialog.dismiss()
            okListener?.onClick(v)
        }

        private fun onRequireVipCancel(dialog: Dialog, cancelListener: View.OnClickListener?, v: View) {
            dialog.dismiss()
            cancelListener?.onClick(v)
        }
        //endregion


        //REGION REQUIRE VIP SUCCESS
        @JvmStatic
        fun showRequireVipSuccess(context: Context, okListener: View.OnClickListener?, expiredTime: String): Dialog {
            val dialog = DialogUtils.Companion.createDialog(context, R.layout.dialog_require_vip_success, true, null)

            val btnOk = dialog.findViewById<Button>(R.id.btn_ok_in_dialog)!!
            val tvContent = dialog.findViewById<TextView>(R.id.tv_des_in_dialog_require_vip)!!

            btnOk.requestFocus()
            tvContent.typeface = FontProvider.getTypeface(context)
            // expiredTime is substituted into the resource's format argument before HTML parsing,
            // so any markup inside expiredTime is interpreted too.
            tvContent.text = Html.fromHtml(context.getString(R.string.dialog_require_vip_success_des, expiredTime))
            btnOk.setOnClickListener { v -> onRequireVipSuccessOk(dialog, okListener, v) }

            return dialog
        }

        private fun onRequireVipSuccessOk(dialog: Dialog, okListener: View.OnClickListener?, v: View) {
            dialog.dismiss()
            okListener?.onClick(v)
        }
        //endregion


        //REGION UPDATE VERSION
        @JvmStatic
        fun showUpdateVersion(context: Context, imageLink: String, content: String, forceUpdate: Boolean, okListener: View.OnClickListener?): Dialog {
            // A forced update passes false here, where every other builder in this file passes
            // true.
            val dialog = DialogUtils.Companion.createDialog(context, R.layout.dialog_update_version, !forceUpdate, null)

            val ivImage = dialog.findViewById<View>(R.id.dialog_update_ivImage) as ImageView
            val tvContent = dialog.findViewById<View>(R.id.dialog_update_tvContent) as TextView
            val btnCancel = dialog.findViewById<View>(R.id.dialog_update_btnCancel) as TextView
            val btnOk = dialog.findViewById<View>(R.id.dialog_update_btnOk) as TextView

            // The same default banner serves as the placeholder while imageLink loads and as the
            // fallback if loading fails.
            Glide.with(context).load(imageLink)
                .placeholder(R.mipmap.update_dialog_banner_default)
                .error(R.mipmap.update_dialog_banner_default)
                .into(ivImage)

            tvContent.text = Html.fromHtml(content)

            // With forceUpdate = true, Cancel is hidden and the dialog stays open after OK. With
            // false, Cancel is shown and OK dismisses before calling okListener.
            btnCancel.visibility = if (forceUpdate) View.GONE else View.VISIBLE
            btnCancel.setOnClickListener {
                onUpdateCancel(dialog, it)
            }
            btnOk.setOnClickListener {
                onUpdateOk(forceUpdate, dialog, okListener, it)
            }

            return dialog
        }

        /**
         * With forceUpdate the dialog is kept, so okListener runs while it is still showing.
         */
        private fun onUpdateOk(forceUpdate: Boolean, dialog: Dialog, okListener: View.OnClickListener?, it: View) {
            if (!forceUpdate) dialog.dismiss()
            okListener?.onClick(it)
        }

        private fun onUpdateCancel(dialog: Dialog, it: View) {
            dialog.dismiss()
        }
        //endregion


        //REGION UPGRADE VIP
        fun createUpgradeVip(context: Context, okListener: View.OnClickListener?): Dialog {
            val dialog = DialogUtils.Companion.createDialog(context, R.layout.dialog_upgrade_vip, true, null)
            dialog.findViewById<TextView>(R.id.dialog_cancel)!!.setOnClickListener { v -> onUpgradeCancel(dialog, okListener, v) }
            return dialog
        }

        private fun onUpgradeCancel(dialog: Dialog, okListener: View.OnClickListener?, v: View?) {
            dialog.dismiss()
            okListener?.onClick(v)
        }
        //endregion

        //REGION APP INFO
        @JvmStatic
        fun showAppInfo(context: Context, cancelListener: View.OnClickListener?): Dialog {
            val dialog = DialogUtils.Companion.createDialog(context, R.layout.dialog_app_info, true, null)
            dialog.findViewById<TextView>(R.id.dialog_cancel)!!.setOnClickListener { v -> onAppInfoCancel(dialog, cancelListener, v) }
            return dialog
        }

        private fun onAppInfoCancel(dialog: Dialog, cancelListener: View.OnClickListener?, v: View?) {
            dialog.dismiss()
            cancelListener?.onClick(v)
        }
        //endregion

        //REGION CONFIRM
        @JvmStatic
        fun showConfirm(
                context: Context,
                icon: String,
                title: String,
                des: String,
                cancel: String,
                ok: String,
                cancelListener: View.OnClickListener?,
                okListener: View.OnClickListener?
        ): Dialog {
            // All text comes from the caller; icon is rendered with the FontProvider typeface set
            // below.
            val dialog = DialogUtils.Companion.createDialog(context, R.layout.dialog_confirm, true, null)
            val customIcon = dialog.findViewById<View>(R.id.custom_icon_in_dialog) as BaseIconFontView
            val cancelBtn = dialog.findViewById<View>(R.id.dialog_cancel) as TextView
            val okBtn = dialog.findViewById<View>(R.id.dialog_ok) as TextView
            val desText = dialog.findViewById<View>(R.id.dialog_des) as TextView
            val titleText = dialog.findViewById<View>(R.id.dialog_title) as TextView

            customIcon.typeface = FontProvider.getTypeface(context)
            customIcon.text = icon
            titleText.text = title
            desText.text = des
            cancelBtn.text = cancel
            okBtn.text = ok
            cancelBtn.setOnClickListener { v -> onConfirmCancel(dialog, cancelListener, v) }
            okBtn.setOnClickListener { v -> onConfirmOk(dialog, okListener, v) }
            return dialog
        }

        private fun onConfirmOk(dialog: Dialog, okListener: View.OnClickListener?, v: View) {
            dialog.dismiss()
            okListener?.onClick(v)
        }

        private fun onConfirmCancel(dialog: Dialog, cancelListener: View.OnClickListener?, v: View) {
            dialog.dismiss()
            cancelListener?.onClick(v)
        }
        //endregion


        //REGION LOGIN
        private val handler = Handler()
        /**
         * These references are filled by onLoginShow and point into the current loginDialog. Code
         * that uses them with !! must run after that dialog has been shown.
         */
        private var activeCodeView: TextView? = null
        private var iconView: ImageView? = null
        /**
         * Set by each successful code request and passed by pollTask to getUserInfo.
         */
        private var activeCodeValue: String? = null
        private var renewPanel: ViewGroup? = null
        private var renewImageView: ImageView? = null
        private var renewTitleView: TextView? = null
        private var renewCodeView: TextView? = null
        private var captureRoot: ViewGroup? = null
        private var loginDialog: Dialog? = null

        @JvmStatic
        fun showLogin(context: Context, cancelListener: View.OnClickListener?): Dialog {
            // Stored so pollTask, which has no context parameter, can reach showQrCode later.
            appContext = context
            loginDialog = DialogUtils.Companion.createDialog(context, R.layout.dialog_login, true, DialogInterface.OnShowListener { dialog -> onLoginShow(context, dialog) })
            loginDialog!!.setOnDismissListener { dialog -> onLoginDismiss(dialog) }
            loginDialog!!.setOnKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent -> onLoginKey(dialog, keyCode, event) }
            // The cast requires an Activity context and throws ClassCastException otherwise. show
            // is skipped while the activity is finishing or the dialog is already showing.
            if (!(context as Activity).isFinishing && !loginDialog!!.isShowing) {
                loginDialog!!.show()
            }
            return loginDialog!!
        }

        private fun onLoginShow(context: Context, dialog: DialogInterface) {
            // Views are looked up on show and cached in companion fields for the Rx and animation
            // callbacks.
            captureRoot = loginDialog!!.findViewById(R.id.rl_dialog_login)
            iconView = loginDialog!!.findViewById(R.id.custom_icon_in_dialog)
            activeCodeView = loginDialog!!.findViewById(R.id.tv_active_code_in_dialog_login)
            val tvArrowRight1 = loginDialog!!.findViewById<TextView>(R.id.tv_arrow_right_qr)!!
            val tvArrowRight2 = loginDialog!!.findViewById<TextView>(R.id.tv_arrow_right_website)!!
            val cancelBtn = loginDialog!!.findViewById<TextView>(R.id.dialog_cancel)!!
            tvArrowRight1.typeface = FontProvider.getTypeface(context)
            tvArrowRight2.typeface = FontProvider.getTypeface(context)

            //setup render
            renewPanel = loginDialog!!.findViewById(R.id.include_renew_active_code)
            renewImageView = renewPanel!!.findViewById(R.id.iv_renew_active_code)
            renewTitleView = renewPanel!!.findViewById(R.id.tv_renew_title)
            renewCodeView = renewPanel!!.findViewById(R.id.tv_renew_code)
            renewCodeView!!.setOnClickListener { v -> onRenewClick(context, v) }

            //setup event
            cancelBtn.setOnClickListener(View.OnClickListener { v -> onLoginCancel(v) })
            // The first code request is made only after the views it writes to are cached.
            requestActiveCode(context)
        }

        private fun onRenewClick(context: Context, v: View) {
            requestActiveCode(context)
            // Hiding the panel right away stops onLoginKey from consuming keys while the new code
            // loads.
            renewPanel!!.visibility = View.GONE
        }

        private fun onLoginCancel(v: View) {
            loginDialog!!.dismiss()
        }

        private fun onLoginDismiss(dialog: DialogInterface) {
            // Closing the dialog cancels the code request and any queued or running poll.
            dispose(loginDisposable)
            dispose(pollDisposable)
            handler.removeCallbacks(pollTask)
        }

        // While the renew panel is visible, every key except these two is consumed
        private fun onLoginKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            // Returning true marks the key as handled. When the panel is GONE, every key returns
            // false and is processed normally.
            val isRenew = renewPanel!!.visibility == View.VISIBLE
            return isRenew && !DeviceUtils2.isCenterKey(keyCode) && !DeviceUtils2.isBackKey(keyCode)
        }
        //endregion

        private fun requestActiveCode(context: Context) {
            appContext = context
            // Any earlier code request is cancelled first, so only the newest response updates the
            // views.
            dispose(loginDisposable)
            loginDisposable = MediaApi.getActiveCode()
                    .subscribe({ activeCode: ActiveCode ->
                        activeCodeValue = activeCode.code
                        // For example, code "AB12" is shown as " AB12 ", with one space of padding
                        // on each side.
                        activeCodeView!!.text = String.format(" %s ", activeCodeValue)
                        // getDimension returns pixels as a float and toInt truncates: 240.6
                        // becomes a 240×240 QR bitmap of linkQR.
                        val size = context.resources.getDimension(R.dimen.qr_size).toInt()
                        val bm = QRCode.from(activeCode.linkQR).withSize(size, size).bitmap()
                        Glide.with(context)
                                .load(bm)
                                .into(iconView!!)
                        // Polling starts 5000 ms after a code arrives, and pollTask reschedules
                        // itself from then on.
                        handler.postDelayed(pollTask, 5000)
                    }, { obj: Throwable ->
                        obj.printStackTrace()
                        // The renew panel is shown so the user can request a new code.
                        showQrCode(context)
                    }
                    ) { ignoreResult() }
        }

        /**
         * Stops polling, snapshots the dialog root as a bitmap, passes it through ThumbnailLoader
         * and fades the renew panel in over the result.
         */
        private fun showQrCode(context: Context) {
            handler.removeCallbacks(pollTask)
            // The snapshot is taken while the panel is still hidden, so it shows the dialog with
            // the old code.
            val bm = AppUtils.captureView(captureRoot!!)
            dispose(qrDisposable)
            qrDisposable = ThumbnailLoader.load(context, bm).subscribe(
                    {
                        renewImageView!!.setImageBitmap(it)
                        renewPanel!!.visibility = View.VISIBLE
                        // Alpha is reset to 0 after the panel is made visible, so the fade starts
                        // from transparent.
                        renewPanel!!.alpha = 0f
                        renewPanel!!.animate()
                            .alpha(1f)
                            .setDuration(1000L)
                            .setListener(object : AnimatorListenerAdapter() {
                                // Title and code stay hidden during the 1000 ms fade and appear
                                // together at its end. The renew code view then takes focus, so it
                                // can be activated without navigating.
                                override fun onAnimationStart(animation: Animator) {
                                    renewTitleView!!.visibility = View.GONE
                                    renewCodeView!!.visibility = View.GONE
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    renewPanel!!.visibility = View.VISIBLE
                                    renewTitleView!!.visibility = View.VISIBLE
                                    renewCodeView!!.visibility = View.VISIBLE
                                    renewCodeView!!.requestFocus()
                                }
                            })
                            .start()
                    },
                    { obj: Throwable -> obj.printStackTrace() }
            ) { ignoreBitmapResult() }
        }

        //REGION DISPOSE
        fun dispose(disposable: Disposable?) {
            // Null or already-disposed subscriptions are ignored, so callers can dispose
            // unconditionally and repeatedly.
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }

        @JvmStatic
        fun disposeAll() {
            // Cancels the three login-flow subscriptions; removing pollTask from the handler is
            // done in onLoginDismiss.
            dispose(pollDisposable)
            dispose(qrDisposable)
            dispose(loginDisposable)
        }

        /**
         * Each field holds the latest subscription of its kind. It is replaced, after the old one
         * is disposed, whenever a new request starts.
         */
        private var loginDisposable: Disposable? = null
        private var pollDisposable: Disposable? = null
        private var qrDisposable: Disposable? = null


        /**
         * Set by showLogin and requestActiveCode and read by pollTask, so a poll must not run
         * before showLogin.
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var appContext: Context
        /**
         * A single Runnable instance is reused, so removeCallbacks(pollTask) and
         * removeCallbacks(this) cancel every queued copy.
         */
        private val pollTask = object : Runnable {
            override fun run() {
                dispose(pollDisposable)
                // The code sent is whatever activeCodeValue holds when the task runs, so a renewed
                // code is polled once it has arrived.
                pollDisposable = MediaApi.getUserInfo(activeCodeValue).subscribe(
                        { _: UserInfo ->
                            dispose(pollDisposable)
                            // The pending retry is removed and the dialog closed before the event
                            // is posted. Dismiss triggers onLoginDismiss, which disposes the same
                            // subscriptions again as no-ops.
                            handler.removeCallbacks(this)
                            if (loginDialog != null) {
                                loginDialog!!.dismiss()
                            }
                            EventBus.getDefault().post(LoginEvent(false, false))
                        }
                ) { th: Throwable ->
                    if (th is MediaApi.ActiveCodeExpiredException) {
                        // An expired code ends polling, because showQrCode removes pollTask and
                        // shows the renew panel.
                        showQrCode(appContext)
                    } else {
                        // Any other error retries the same code after another 5000 ms.
                        handler.postDelayed(this, 5000)
                    }
                }
            }
        }

        /**
         * Used as the completion handlers for the code request and thumbnail load; only the
         * success and error callbacks do work.
         */
        private fun ignoreResult() {
            // Do nothing!
        }

        private fun ignoreBitmapResult() {
            // Do nothing!
        }
    }
}
