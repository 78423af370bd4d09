/*
 * Shows a loading layout with one message line. The view is inflated in onCreate, which Dialog
 * runs on the first show, and show(String) sets the message only after showing.
 */
package com.selvetra.ixreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvetra.ixreto.R;

public class SSLoadingDialog extends Dialog {
    TextView mMessageView;

    protected SSLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SSLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public SSLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading_layout,null);

        setContentView(view);
        mMessageView = view.findViewById(R.id.dll_tv_title);
    }

    @Override
    public void show() {
        // Any exception thrown by super.show() is caught and discarded, so the caller returns
        // normally whether or not the window appeared.
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    public void show(String message){
        // show() must come first, because mMessageView stays null until onCreate has run during
        // the first show.
        show();
        mMessageView.setText(message);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
