/*
 * Shows one of three dialogs, chosen by an integer extra in the launching intent, over an empty
 * FrameLayout. The activity finishes once no dialog is showing. For login it fetches an active
 * code and shows it as text and as a QR bitmap. It then polls the server with that code every 5
 * seconds until a user comes back, the code expires or the dialog closes. Success is posted on
 * EventBus as LoginSuccessEvent, which this activity also receives to dismiss its own login
 * dialog. A failed or expired code fades in a renew overlay whose button requests a fresh code.
 */
package vn.dordevia.tvbox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import rx.Subscription;

import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.dordevia.noleanback.KeyUtils;
import vn.dordevia.noleanback.LeanbackActivity;
import vn.dordevia.noleanback.ui.BitmapLoader;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.event.LoginSuccessEvent;
import vn.dordevia.tvbox.event.VipDialogDismissedEvent;
import vn.dordevia.tvbox.base.ApiSubscriber;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.util.ViewDrawing;
import vn.dordevia.tvbox.model.LoginCode;
import vn.dordevia.tvbox.model.UserInfo;
import vn.dordevia.tvbox.network.AuthApi;
import vn.dordevia.tvbox.ui.DialogFactory;

import net.glxn.qrgen.android.QRCode;

/**
 * Activity hosting the login, no-internet and VIP dialogs; it finishes once none of them is showing.
 */
public class DialogActivity extends LeanbackActivity {

    /**
     * Order matters: showDialogFromExtras maps the "extra_dialog_type" int through values(), so 0
     * is LOGIN, 1 is NO_INTERNET and 2 is VIP, and reordering the constants changes what callers
     * open.
     */
    public enum DialogType {
        LOGIN,
        NO_INTERNET,
        VIP
    }

    /**
     * Created while the activity is constructed, so it posts to that thread's looper; every poll
     * it schedules uses a 5000 ms delay.
     */
    private Handler handler = new Handler();
    /**
     * Assigned in the instance initializer block further down; the runnable re-posts itself until
     * login succeeds, the code expires or the login dialog is dismissed.
     */
    private Runnable checkLoginRunnable;

    private Dialog loginDialog;
    private Dialog noInternetDialog;
    private Dialog vipDialog;

    private TextView codeDescriptionTextView;
    private TextView linkTextView;
    private TextView codeTextView;
    private ImageView qrCodeImageView;
    private ImageView renewBackgroundImageView;
    private ViewGroup renewGroup;
    private TextView renewTextView;
    private TextView renewButton;
    /**
     * Holds the code from the latest successful getLoginCode response; every poll sends this
     * value, so a renewed code replaces it for all later checks.
     */
    private String activeCode;
    /**
     * Kept so that a new code request, a dismiss or onDestroy can cancel the request still in
     * flight.
     */
    private Subscription loginCodeSubscription;
    private Subscription loginSubscription;
    private ViewGroup loginRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty FrameLayout is only a backdrop for the dialogs.
        setContentView(new FrameLayout(this));
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        showDialogFromExtras(extras);
        // Needed so that onLoginEvent receives the LoginSuccessEvent posted by the poller and
        // closes the login dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters, cancels the queued poll and drops both requests, so that no late callback
        // touches the views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacks(checkLoginRunnable);
        }
        unsubscribe(loginCodeSubscription);
        unsubscribe(loginSubscription);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent reads, such as the showMyMusic flag
        // read by the poller, see these extras.
        setIntent(intent);
        showDialogFromExtras(intent.getExtras());
    }

    /**
     * Runs on the main thread because dismissing fires LoginDismissListener, which touches views
     * and may finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginSuccessEvent event) {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    private void showDialogFromExtras(Bundle extras) {
        if (extras != null) {
            // A missing key reads as 0 and so opens LOGIN; null extras show nothing.
            final DialogType dialogType = DialogType.values()[extras.getInt("extra_dialog_type", 0)];
            Dialog dialog = null;

            switch (dialogType) {
                case LOGIN:
                    // Each dialog is built once and reused while its field is non-null. The
                    // dismiss listeners clear the field, so the next request builds a fresh
                    // dialog.
                    if (loginDialog == null) {
                        loginDialog = DialogFactory.createCustomDialog(this,
                                R.layout.dialog_login,
                                true,
                                this::setupLoginViews);
                        loginDialog.setOnDismissListener(new LoginDismissListener());
                        loginDialog.setOnKeyListener(this::shouldConsumeKey);
                    }
                    // A dialog that is already showing is not shown again, and nothing is shown
                    // once the activity is finishing.
                    if (isFinishing() || loginDialog.isShowing()) {
                        return;
                    }
                    dialog = loginDialog;
                    break;
                case NO_INTERNET:
                    if (noInternetDialog == null) {
                        noInternetDialog = DialogFactory.createMessageDialog(this,
                                R.drawable.vector_nosignal_normal,
                                getString(R.string.lost_connection),
                                getString(R.string.lost_connection_prompt),
                                false,
                                R.dimen.text_dialog_title,
                                getString(R.string.quit),
                                null,
                                true);

                        noInternetDialog.setOnDismissListener(new NoInternetDismissListener());
                    }
                    if (isFinishing() || noInternetDialog.isShowing()) {
                        return;
                    }
                    dialog = noInternetDialog;
                    break;
                case VIP:
                    if (vipDialog == null) {
                        vipDialog = DialogFactory.createQrDialog(this,
                                getString(R.string.vip_title),
                                getString(R.string.vip_content_1_video),
                                getString(R.string.vip_content_2),
                                "www.music-service.example/vip/buy",
                                getString(R.string.quit),
                                null,
                                true);

                        vipDialog.setOnDismissListener(new VipDismissListener());
                    }
                    // The content is set before the showing check, so a second VIP intent
                    // refreshes the message of a dialog already on screen.
                    final String content = extras.getString("extra_dialog_content");
                    final TextView contentTextView = vipDialog.findViewById(R.id.dialog_qr_tvContent1);
                    contentTextView.setText(content);
                    if (isFinishing() || vipDialog.isShowing()) {
                        return;
                    }
                    dialog = vipDialog;
                    break;
                default:
                    return;
            }
            // Every case either assigns dialog or returns, so it is non-null here.
            dialog.show();
        }
    }

    private class VipDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clearing the field before finishIfNoDialogs makes this dialog count as gone and
            // forces a new one next time; the event lets other subscribers react to the close.
            vipDialog = null;
            EventBus.getDefault().post(new VipDialogDismissedEvent());
            finishIfNoDialogs();
        }
    }

    private class NoInternetDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            noInternetDialog = null;
            finishIfNoDialogs();
        }
    }

    private class LoginDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Cancels the code request and any in-flight check, so a late response cannot restart
            // polling or write into a closed dialog.
            DialogActivity.this.unsubscribe(loginCodeSubscription);
            DialogActivity.this.unsubscribe(loginSubscription);
            if (handler != null) {
                // Polling stops here and starts again when a new login dialog receives its code.
                handler.removeCallbacks(checkLoginRunnable);
                loginDialog = null;
            }
            finishIfNoDialogs();
        }
    }

    /**
     * Reads its views from the loginDialog field, so it only works once createCustomDialog has
     * returned and the field is assigned. It wires the tab toggle, the quit button and the renew
     * button, then requests the first active code.
     */
    private void setupLoginViews(DialogInterface dialogInterface) {
        loginRootView = loginDialog.findViewById(R.id.dialog_login_rootView);
        final View websiteRootView = loginDialog.findViewById(R.id.dialog_login_website_rootView);
        final View qrCodeRootView = loginDialog.findViewById(R.id.dialog_login_qr_code_rootView);
        final TextView contentTextView1 = loginDialog.findViewById(R.id.dialog_login_tvContent1);
        final TextView contentTextView2 = loginDialog.findViewById(R.id.dialog_login_tvContent2);
        qrCodeImageView = loginDialog.findViewById(R.id.dialog_login_ivQRCode);
        codeDescriptionTextView = loginDialog.findViewById(R.id.dialog_login_tvCodeDescription);
        linkTextView = loginDialog.findViewById(R.id.dialog_login_tvLink);
        codeTextView = loginDialog.findViewById(R.id.dialog_login_tvCode);
        final TextView quitButton = loginDialog.findViewById(R.id.dialog_login_btnQuit);
        final RadioGroup segmentGroup = loginDialog.findViewById(R.id.dialog_login_groupSegment);
        final RadioButton websiteSegment = loginDialog.findViewById(R.id.dialog_login_segmentWebsite);
        final RadioButton qrCodeSegment = loginDialog.findViewById(R.id.dialog_login_segmentQRCode);

        renewGroup = loginDialog.findViewById(R.id.dialog_login_groupRenewCode);
        renewBackgroundImageView = renewGroup.findViewById(R.id.renew_active_code_ivBackground);
        renewTextView = renewGroup.findViewById(R.id.renew_active_code_tvRenew);
        renewButton = renewGroup.findViewById(R.id.renew_active_code_btnRenew);
        renewButton.setOnClickListener(this::onRenewClick);

        // Focusing a tab with the D-pad checks it, so moving between tabs switches the panel
        // without a select press.
        final View.OnFocusChangeListener changeListener = (view, hasFocus) -> checkSegmentOnFocus(segmentGroup,
                view,
                hasFocus);
        websiteSegment.setOnFocusChangeListener(changeListener);
        qrCodeSegment.setOnFocusChangeListener(changeListener);

        segmentGroup.setOnFocusChangeListener((view, hasFocus) -> keepSegmentChecked(segmentGroup, view, hasFocus));
        segmentGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> switchLoginSegment(qrCodeRootView,
                websiteRootView,
                contentTextView1,
                contentTextView2,
                radioGroup,
                checkedId));
        // Called after the checked-change listener is attached, so the initial QR tab also runs
        // switchLoginSegment and hides the website panel.
        segmentGroup.check(R.id.dialog_login_segmentQRCode);
        quitButton.setOnClickListener(this::onQuitClick);

        requestActiveCode();
    }

    private void onQuitClick(View v) {
        loginDialog.dismiss();
    }

    /**
     * Shows exactly one of the two panels and swaps both texts to match; any id other than the
     * website tab is treated as the QR tab.
     */
    private static void switchLoginSegment(View qrCodeRootView, View websiteRootView, TextView contentTextView1, TextView contentTextView2,
                                           RadioGroup radioGroup, int checkedId) {
        int text2res;
        if (checkedId == R.id.dialog_login_segmentWebsite) {
            qrCodeRootView.setVisibility(View.GONE);
            websiteRootView.setVisibility(View.VISIBLE);
            contentTextView1.setText(R.string.login_content_1);
            text2res = R.string.login_content_2;

        } else {
            websiteRootView.setVisibility(View.GONE);
            qrCodeRootView.setVisibility(View.VISIBLE);
            contentTextView1.setText(R.string.login_qr_content_1);
            text2res = R.string.login_qr_content_2;
        }
        contentTextView2.setText(text2res);
    }

    /**
     * When the group itself takes focus, the current checked id is applied again, leaving the
     * shown panel as it was.
     */
    private static void keepSegmentChecked(RadioGroup radioGroup, View view, boolean focus) {
        if (focus) {
            radioGroup.check(radioGroup.getCheckedRadioButtonId());
        }
    }

    // While the renew overlay is visible, only keys accepted by KeyUtils reach the dialog.
    private boolean shouldConsumeKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Returning true stops the dialog from handling the key, while back and select still pass
        // through, so the user can close the dialog or press renew.
        return loginDialog != null && renewGroup.getVisibility() == View.VISIBLE && !KeyUtils.isBackKey(i) && !KeyUtils.isSelectKey(i);
    }

    private static void checkSegmentOnFocus(RadioGroup radioGroup, View view, boolean focus) {
        if (focus) {
            radioGroup.check(view.getId());
        }
    }

    /**
     * Cancels any earlier code request first, so only one response can set activeCode and start
     * polling.
     */
    private void requestActiveCode() {
        unsubscribe(loginCodeSubscription);
        loginCodeSubscription = AuthApi.getLoginCode().subscribe(new ApiSubscriber<LoginCode>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // There is no code to poll with, so the renew overlay is offered instead.
                showRenewCode();
            }

            @Override
            public void onNext(LoginCode loginCode) {
                // A null code leaves the views unchanged and starts no polling.
                if (loginCode == null) {
                    return;
                }
                activeCode = loginCode.code;
                linkTextView.setText(loginCode.link);
                // Pads the code with a space on each side, for example "AB12" is shown as " AB12
                // ".
                codeTextView.setText(String.format(" %s ", activeCode));
                final int size = (int) getResources().getDimension(R.dimen.qr_size);
                // The QR encodes linkQR, not the link shown as text, as a square whose side is the
                // qr_size dimension in pixels, truncated to an int.
                final Bitmap qrCode = QRCode.from(loginCode.linkQR).withSize(size, size).bitmap();
                qrCodeImageView.setImageBitmap(qrCode);
                codeDescriptionTextView.setText(Html.fromHtml(getString(R.string.active_code_pattern,
                        activeCode)));
                Log.d("LOGIN", "Get Active Code success");
                if (handler != null) {
                    // The first check runs 5 s after the code arrives; after that the runnable
                    // reschedules itself.
                    handler.postDelayed(checkLoginRunnable, 5000L);
                }
            }
        });
        addSubscription(loginCodeSubscription);
    }

    /**
     * Each dismiss listener calls this after clearing its own state; the activity stays alive
     * while any of the three dialogs is still on screen.
     */
    private void finishIfNoDialogs() {
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        if (vipDialog != null && vipDialog.isShowing()) {
            return;
        }
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            return;
        }
        finish();
    }

    {
        // Polls the server until the active code has been used to log in
        checkLoginRunnable = new Runnable() {
            @Override
            public void run() {
                // Cancels the previous check before starting a new one, so at most one check
                // request is pending.
                final Subscription oldSubscription = loginSubscription;
                DialogActivity.this.unsubscribe(oldSubscription);
                loginSubscription = AuthApi.checkLoginCode(activeCode).subscribe(new ApiSubscriber<UserInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // DNS failures are not tracked as login errors, but they still fall
                        // through to the retry below.
                        if (!(e instanceof UnknownHostException)) {
                            TVApp.trackEvent(DialogActivity.this, "Login", "Login", "LoginError");
                        }

                        // An expired code ends polling; showRenewCode also removes any queued run,
                        // and only the renew button restarts it.
                        if (e instanceof AuthApi.ExpiredCodeException) {
                            showRenewCode();
                            return;
                        }
                        // Any other error checks the same code again after 5 s.
                        if (handler != null) {
                            handler.postDelayed(checkLoginRunnable, 5000L);
                        }
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        Log.d("LOGIN", "checkKeyLogin : onNext() ");
                        if (userInfo != null) {
                            Log.d("LOGIN", "userInfo : " + userInfo);
                            // Polling stops here. The posted event reaches onLoginEvent, which
                            // dismisses the login dialog, and its dismiss listener finishes the
                            // activity if no other dialog is showing.
                            DialogActivity.this.unsubscribe(loginSubscription);
                            if (handler != null) {
                                handler.removeCallbacks(checkLoginRunnable);
                            }
                            boolean showMyMusic = false;
                            if (getIntent() != null) {
                                Bundle extras = getIntent().getExtras();
                                if (extras != null) {
                                    // onNewIntent calls setIntent, so this flag comes from the
                                    // latest intent delivered to the activity.
                                    showMyMusic = extras.getBoolean("extra_showMyMusicAfterLogin");
                                }
                            }
                            EventBus.getDefault().post(new LoginSuccessEvent(false, showMyMusic));
                        } else {
                            // A null user means the code has not been used yet, so the same code
                            // is checked again in 5 s.
                            if (handler != null) {
                                Log.d("LOGIN", "userInfo : " + userInfo);
                                handler.postDelayed(checkLoginRunnable, 5000L);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Stops polling, then loads a capture of the login root view through ViewDrawing and
     * BitmapLoader and uses that bitmap as the overlay background.
     */
    private void showRenewCode() {
        if (handler != null) {
            handler.removeCallbacks(checkLoginRunnable);
        }

        addSubscription(BitmapLoader.load(this, ViewDrawing.capture(loginRootView)).subscribe(new ApiSubscriber<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                renewBackgroundImageView.setImageBitmap(bitmap);
                renewGroup.setVisibility(View.VISIBLE);
                // Alpha is reset to 0 on each call, so the overlay fades in over 1000 ms even if
                // it was shown before.
                renewGroup.setAlpha(0F);
                renewGroup.animate()
                        .alpha(1F)
                        .setDuration(1000L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The text and button stay hidden during the fade. At the end they
                                // appear and the button takes focus, so a select press renews the
                                // code at once.
                                renewTextView.setVisibility(View.GONE);
                                renewButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                renewGroup.setVisibility(View.VISIBLE);
                                renewTextView.setVisibility(View.VISIBLE);
                                renewButton.setVisibility(View.VISIBLE);
                                renewButton.requestFocus();
                            }
                        })
                        .start();
            }
        }));
    }

    /**
     * Polling restarts only when the new request's onNext schedules a check; if that request
     * fails, the overlay is shown again.
     */
    private void onRenewClick(View view) {
        requestActiveCode();
        renewGroup.setVisibility(View.GONE);
    }
}
