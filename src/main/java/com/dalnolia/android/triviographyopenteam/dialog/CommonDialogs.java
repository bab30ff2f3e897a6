/*
 * Static helpers for user messages: centered long toasts and two ready-made dialogs. Both dialogs
 * build a title-less Dialog with a transparent window, fill in the title and message, and wire the
 * buttons. A button with no listener given dismisses the dialog. Each applies a regular font to
 * the whole view tree, then an extra-bold font to the title, then shows the dialog. It returns the
 * dialog so the caller's listeners can dismiss it.
 */
package com.dalnolia.android.triviographyopenteam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;

public class CommonDialogs {

    public static void showMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Centers the toast on both axes with no offset.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Shows the message, then moves focus to the offending field if one is given, so the user can
     * correct it.
     */
    public static void showMessageError(Context context, EditText focusView, String message) {
        showMessage(context, message);
        if (focusView != null)
            focusView.requestFocus();
    }

    /**
     * Returns the dialog already shown. When acceptListener is given it replaces the default
     * dismiss, so that listener must close the dialog through the returned handle.
     */
    public static Dialog showMessageDialog(Context context, String title, String message, View.OnClickListener acceptListener) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_message_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        ImageButton btnAccept = (ImageButton) dialog.findViewById(R.id.common_dialog_accept);

        // No listener means accepting simply closes the dialog.
        if (acceptListener == null) {
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }

            });

        } else {
            btnAccept.setOnClickListener(acceptListener);

        }

        FontUtils fu = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        // Regular font goes on everything reachable from the content's root view, title included.
        fu.updateFonts((ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView());

        fu = new FontUtils(context, "fonts/OpenSans-ExtraBold.ttf");
        // Must run after the regular font pass, or the title would be reset to regular.
        fu.updateFonts(txtTitle);

        dialog.show();

        return dialog;
    }

    /**
     * Unlike cancel, accept has no default: a null acceptListener leaves that button without a
     * click action.
     */
    public static Dialog showConfirmationDialog(Context context, String title, String message, View.OnClickListener acceptListener, View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_confirmation_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        ImageButton btnAccept = (ImageButton) dialog.findViewById(R.id.common_dialog_accept);
        btnAccept.setOnClickListener(acceptListener);

        ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.common_dialog_cancel);
        // No cancel listener means cancelling just closes the dialog.
        if (cancelListener == null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }

            });

        } else {
            btnCancel.setOnClickListener(cancelListener);

        }

        FontUtils fu = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        fu.updateFonts((ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView());

        // Same order as in showMessageDialog: the title is restyled after the whole tree.
        fu = new FontUtils(context, "fonts/OpenSans-ExtraBold.ttf");
        fu.updateFonts(txtTitle);

        dialog.show();

        return dialog;
    }


}
