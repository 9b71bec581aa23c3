/*
 * Builds full-screen translucent dialogs with a dimmed backdrop and a caller-given layout,
 * optionally dismissed by touch. Companion is the only DialogFactory instance. createDialog adds
 * window flag 8 last, and the show listener clears it before forwarding to the caller's listener,
 * so the flag holds only until the dialog is shown. The dialog copies the system UI visibility of
 * the activity, so the context must be an Activity.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtils {
    public static final DialogFactory Companion = new DialogFactory();

    public static final class DialogFactory {
        // Dismisses the dialog when a touch is released; the event is never consumed.
        private static boolean dismissOnTouchUp(Dialog dialog, View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dialog.dismiss();
            }
            return false;
        }

        // Clears the not-focusable flag set in createDialog, then forwards to the given listener.
        private static void onDialogShown(Window window, DialogInterface.OnShowListener onShowListener, DialogInterface dialogInterface) {
            window.clearFlags(8);
            if (onShowListener != null) {
                onShowListener.onShow(dialogInterface);
            }
        }

        /**
         * Window settings apply only when getWindow is non-null. cancelable controls back-press
         * cancel, outside-touch cancel and touch dismissal together.
         */
        public final Dialog createDialog(Context context, int contentView, boolean cancelable, DialogInterface.OnShowListener onShowListener) {
            Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            Window window = d.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.addFlags(2);
                window.setLayout(-2, -2);
                window.setGravity(17);
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0.7f;
                params.gravity = 17;
                window.setAttributes(params);
                if (cancelable) {
                    // Fires for any touch that reaches the decor view and is released there, not
                    // only touches outside the content.
                    window.getDecorView().setOnTouchListener((view, event) -> dismissOnTouchUp(d, view, event));
                }
                window.setSoftInputMode(3);
                window.addFlags(8);

                // copy the activity's system UI visibility
                int uiOptions = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
                window.getDecorView().setSystemUiVisibility(uiOptions);
                // Set only inside the window check, so with a null window the caller's
                // onShowListener is never attached.
                d.setOnShowListener(dialogInterface -> onDialogShown(window, onShowListener, dialogInterface));
            }
            d.setCancelable(cancelable);
            d.setCanceledOnTouchOutside(cancelable);
            d.setContentView(contentView);
            return d;
        }

        /**
         * Private, so Companion stays the only instance.
         */
        private DialogFactory() {
        }
    }
}
