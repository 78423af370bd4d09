/*
 * Builds a full-screen-themed dialog that collects a review comment. The Builder holds a context,
 * an optional title and a confirm callback. create() inflates the layout, sizes it to the screen
 * width minus a padding, and wires the confirm and close buttons. The confirm handler reads the
 * comment field and refuses empty text with a toast. Otherwise it dismisses the dialog and then
 * passes the dialog and text to the callback. Both constructors are private, so instances come
 * only from Builder.create().
 */
package com.selvetra.ixreto.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.util.ScreenUtils;

public class ReviewDialog extends Dialog {

	private ReviewDialog(Context context) {
		// Every instance built here uses the FullScreenDialog style, since the themed constructor
		// is private and reached only through this one.
		this(context, R.style.FullScreenDialog);
	}

	private ReviewDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 类似Android中的对话框内监听器按钮的回调方法
	 */
	public interface OnPositiveButtonClickListener {
		public void onClick(ReviewDialog dialog, String comment);
	}

	/**
	 * 类似Android中的构造器Builder，用于生成对话框实例
	 */
	public static class Builder {

		private Context context;
		private String title = null;
		private OnPositiveButtonClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置按钮检听器
		 *
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(OnPositiveButtonClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 直接设置对话框标题
		 *
		 * @param title
		 * 
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 根据id设置对话框标题
		 *
		 * @param id
		 * @return
		 */
		public Builder setTitle(int id) {
			this.title = context.getString(id);
			return this;
		}

		/**
		 * 创建对话框
		 *
		 * @return
		 */
		public ReviewDialog create() {
			// 创建对话框
			final ReviewDialog dialog = new ReviewDialog(context);
			View layout = View.inflate(context, R.layout.dialog_review, null);
			// A null or empty title leaves whatever text the layout already defines in tv_title.
			if (!TextUtils.isEmpty(title)) {
				((TextView) layout.findViewById(R.id.tv_title)).setText(title);
			}
			int padding = context.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
			// Width is the screen width less dialog_padding, so a 1080 px screen with 60 px
			// padding gives a 1020 px dialog; height wraps the content.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context) - padding, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Looked up through the dialog after setContentView, because dialog.findViewById
			// searches the content set on the line above.
			final AppCompatEditText editText = dialog.findViewById(R.id.et_comment);
			// 确认按钮：校验输入后回调
			if (positiveButtonClickListener != null) {
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String comment = editText.getText().toString();
						if (TextUtils.isEmpty(comment)) {
							ToastManager.show(context, R.string.pls_input_comment);
							return;
						}
						dialog.dismiss();
						positiveButtonClickListener.onClick(dialog, comment);
					}
				};
				layout.findViewById(R.id.tv_login_btn).setOnClickListener(onClickListener);
			}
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
