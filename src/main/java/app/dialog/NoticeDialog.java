package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.util.DialogUtils;
import vn.dordevia.tv.R;

/**
 * A message dialog with one button: an optional picture above the title, the message, and the
 * button, which closes the dialog and then runs its listener. It uses the confirm dialog's
 * layout without the cancel button.
 */
public class NoticeDialog {

    /**
     * @param iconRes      picture shown above the title (0: none)
     * @param hideIcon     show no picture
     * @param titleSizeRes text size of the title (0: the layout's)
     * @param cancelable   whether back or a touch outside closes it
     */
    public static Dialog create(Context context, int iconRes, String title, String message, boolean hideIcon,
                                int titleSizeRes, String button, View.OnClickListener listener, boolean cancelable) {
        Dialog dialog = DialogUtils.Companion.createDialog(context, R.layout.dialog_confirm, cancelable, null);
        TextView icon = dialog.findViewById(R.id.custom_icon_in_dialog);
        TextView titleText = dialog.findViewById(R.id.dialog_title);
        TextView messageText = dialog.findViewById(R.id.dialog_des);
        TextView okButton = dialog.findViewById(R.id.dialog_ok);

        if (hideIcon || iconRes == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        titleText.setText(title);
        if (titleSizeRes != 0) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(titleSizeRes));
        }
        messageText.setText(message);
        dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        okButton.setText(button);
        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onClick(v);
        });
        return dialog;
    }
}
