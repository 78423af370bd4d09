/*
 * Builds a dialog that shows a protocol text with two clickable, colored character ranges, plus
 * close and agree controls. The Builder's chained setters collect two click listeners, two
 * ClickableSpans and an optional title. create inflates dialog_protocol and applies the spans to
 * the user_protocol string. It binds the listeners to the two controls and sets the content width
 * to the screen width minus dialog_padding. Tapping outside the dialog does not cancel it.
 */
package com.selvetra.ixreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.util.ScreenUtils;

public class ProtocolDialog extends Dialog {
    public ProtocolDialog(Context context) {
        super(context);
    }

    public ProtocolDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Each call to create builds a new dialog and layout from the builder's current fields.
     */
    public static class Builder {

        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        private ClickableSpan privacySpan;
        private ClickableSpan protocolSpan;
        private String title = null;

        public Builder(Context context) {
            this.context = context;

        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
            negativeButtonClickListener = listener;
            return this;
        }
        public Builder setProtocolClickableSpan(ClickableSpan span){
            this.protocolSpan = span;
            return this;
        }
        public Builder setPrivacyClickableSpan(ClickableSpan span) {
            this.privacySpan =  span;
            return this;
        }

        public Builder setTitle(String value) {
            title = value;
            return this;
        }

        /**
         * Resolves the string resource right away through the builder's context.
         */
        public Builder setTitle(int resource) {
            title = context.getString(resource);
            return this;
        }
        public ProtocolDialog create() {
            ProtocolDialog dialog = new ProtocolDialog(context, R.style.FullScreenDialog);
            dialog.setCanceledOnTouchOutside(false);
            View layout = View.inflate(context, R.layout.dialog_protocol, null);
            // A null or empty title leaves the title text that dialog_protocol already has.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
                titleView.setText(title);
            }


            TextView content = (TextView) layout.findViewById(R.id.tv_content);

            // The spans use fixed character ranges 112 to 118 and 119 to 125 of user_protocol.
            // That string must have at least 125 characters in every locale, or setSpan throws
            // IndexOutOfBoundsException. Editing the text means moving these offsets too.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(context.getString(R.string.user_protocol));

            if (protocolSpan!=null){
                builder.setSpan(protocolSpan, 112, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setText(builder);
            }
            // The link color is applied to both ranges whether or not a ClickableSpan was
            // supplied.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#60b2f8")), 112, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (privacySpan!=null){
                builder.setSpan(privacySpan, 119, 125, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setText(builder);
            }
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#60b2f8")), 119, 125, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView never passes clicks to the ClickableSpans.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            // This final setText shows the text with every span attached.
            content.setText(builder);
            if (positiveButtonClickListener != null) {
                // Clicks on iv_close go to the positive listener, with the dialog and the clicked
                // view's id as its arguments. The dialog is not dismissed here, so the listener
                // must do that itself.
                View.OnClickListener mListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog,v.getId());
                    }
                };
                layout.findViewById(R.id.iv_close).setOnClickListener(mListener);
            }
            if (negativeButtonClickListener != null) {
                View.OnClickListener mListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, v.getId());
                    }
                };
                // Clicks on tv_btn_agree go to the negative listener in the same way, also without
                // dismissing.
                layout.findViewById(R.id.tv_btn_agree).setOnClickListener(mListener);

            }

            int paddingLen= context.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
            // The width is the screen width minus dialog_padding; the height wraps the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context)- paddingLen, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
