/*
 * Builder collects the message and each button's text and listener. create inflates the layout,
 * fills in the message and wires both buttons through initButton, which hides a button whose text
 * is null. A wired button passes the dialog and its DialogInterface.BUTTON_POSITIVE or
 * BUTTON_NEGATIVE code to its listener, then dismisses. Each create call makes a new dialog from
 * the builder's current fields.
 */
package com.dalnobex.bengda.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnobex.bengda.R;
import com.dalnobex.bengda.tools.BitmapCondense;

/**
 * Message dialog with up to two buttons. A button is shown only when its text is set, and a tap
 * calls its listener and then closes the dialog.
 */
public class TextDialog extends Dialog {

    public TextDialog(Context context) {
        // Every dialog built here uses the R.style.MyDialog theme.
        super(context, R.style.MyDialog);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null text hides the button even if a listener is given. A null listener is allowed,
         * and the button then only closes the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public TextDialog create() {
            final TextDialog dialog = new TextDialog(context);
            // Inflated without a parent; setContentView below supplies its size.
            View view = LayoutInflater.from(context).inflate(R.layout.view_text_dialog, null);
            ((TextView) view.findViewById(R.id.textDialogMessage)).setText(message);
            initButton(dialog, (Button) view.findViewById(R.id.textDialogPositive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            initButton(dialog, (Button) view.findViewById(R.id.textDialogNegative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // Fixed width of 280dp converted to pixels, with height wrapping the content.
            dialog.setContentView(view, new ViewGroup.LayoutParams(BitmapCondense.DIPtoPX(context, 280),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        private void initButton(final TextDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides a button; an empty string still shows an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // which lets one listener shared by both buttons tell them apart.
                        listener.onClick(dialog, which);
                    }
                    // Dismissal comes after the listener, so the listener runs while the dialog is
                    // still showing.
                    dialog.dismiss();
                }
            });
        }
    }
}
