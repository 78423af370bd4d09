/*
 * Builds a full-screen-themed dialog offering four role choices, each a separate view in the
 * layout. The Builder keeps a context, an optional title and a DialogInterface.OnClickListener.
 * create() inflates the layout, sizes it to the screen width minus a padding, and wires the four
 * choices and a close icon. All four choices share one click handler, which dismisses the dialog
 * and reports which view was clicked.
 */
package com.selvetra.ixreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.util.ScreenUtils;

public class RoleSelectDialog extends Dialog {

	public RoleSelectDialog(Context context) {
		super(context);
	}

	public RoleSelectDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private String title = null;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public Builder setTitle(int titleId) {
			this.title = context.getString(titleId);
			return this;
		}

		public RoleSelectDialog create() {
			// 创建对话框
			final RoleSelectDialog dialog = new RoleSelectDialog(context, R.style.FullScreenDialog);
			View layout = View.inflate(context, R.layout.dialog_select_role, null);
			if (!TextUtils.isEmpty(title)) {
				((TextView) layout.findViewById(R.id.tv_title)).setText(title);
			}
			int padding = context.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context) - padding, ViewGroup.LayoutParams.WRAP_CONTENT));
			// With no positive listener set, none of the four role views gets a click handler.
			if (positiveButtonClickListener != null) {
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The which argument is the clicked view's resource id, not an index, so
						// callers compare it with R.id.ll_btn_zbf, ll_btn_zygs, ll_btn_cbr or
						// ll_btn_jzcyz.
						positiveButtonClickListener.onClick(dialog, v.getId());
					}
				};
				// click listener
				layout.findViewById(R.id.ll_btn_zbf).setOnClickListener(onClickListener);
				layout.findViewById(R.id.ll_btn_zygs).setOnClickListener(onClickListener);
				layout.findViewById(R.id.ll_btn_cbr).setOnClickListener(onClickListener);
				layout.findViewById(R.id.ll_btn_jzcyz).setOnClickListener(onClickListener);
			}
			// The close icon only dismisses the dialog; no listener is notified.
			dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
