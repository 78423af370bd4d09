/*
 * Shows a full-screen update notice built through a Builder. The caller sets the content text, an
 * optional confirm label and listeners, and create inflates the dialog layout and wires both
 * buttons. Each button calls its listener, if one is set, with the dialog and the button's view
 * id, then dismisses the dialog.
 */
package com.selvetra.ixreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selvetra.ixreto.R;

public class VersionUpdateDialog extends Dialog {
    public VersionUpdateDialog(Context context) {
        super(context);
    }

    public VersionUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String updateContent;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private int okResId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(int okResId, DialogInterface.OnClickListener listener) {
            this.okResId = okResId;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setUpdateContent(String updateContent) {
            this.updateContent = updateContent;
            return this;
        }

        public VersionUpdateDialog create() {
            final VersionUpdateDialog dialog = new VersionUpdateDialog(context, R.style.FullScreenDialog);
            dialog.setContentView(R.layout.dialog_version_update);
            // Back presses and outside touches do not close the dialog, so the user closes it
            // through the confirm or close button.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView btnOk = (TextView) dialog.findViewById(R.id.tv_ok_btn);
            TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
            tvContent.setText(updateContent);
            // Only a positive resource id replaces the button text; the default 0 keeps the text
            // from the layout.
            if (okResId > 0) {
                btnOk.setText(okResId);
            }
            // The click handlers read the Builder's listener fields when clicked, so a listener
            // set after create still takes effect.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveButtonClickListener != null) {
                        // The listener runs before dismiss and receives the view id as its which
                        // argument.
                        positiveButtonClickListener.onClick(dialog, R.id.tv_ok_btn);
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, R.id.iv_close);
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
