/*
 * A single shared instance builds and shows the app's operation dialogs: photo source selection,
 * face upload, image preview, clock-in range choice and clock-in point naming. Each show method
 * builds a fresh Dialog through createDialog, keeps it in its own field, attaches listeners, and
 * returns the instance so calls can be chained. The matching dismiss method closes that dialog if
 * it is showing and clears the field, so repeated dismiss calls do nothing. Because the fields
 * belong to one process-wide instance, only one dialog of each kind is tracked at a time.
 */
package com.selvetra.ixreto.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.SpManage;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.util.ImageUtil;

public class SSOperationDialog {

    public static final String TAG = "SSOperationDialog";
    private Dialog mSelPhotoDialog;
    private Dialog mAddDialog;
    private Dialog mFaceUploadDialog;
    private Dialog mShowImageDialog;
    private Dialog mSelectClockInRangeDialog;
    private Dialog mInputClockInPointNameDialog;
    private Dialog mChangeDeviceNameDialog;
    /**
     * Cancel view of the photo dialog built most recently; setCancelListener works on this
     * reference.
     */
    private TextView tvCannel;

    /**
     * Null-safe helpers that work on any dialog: dismiss acts only on a showing dialog, and show
     * acts only on one not yet showing.
     */
    public void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show(Dialog dialog){
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Holder idiom: the instance is created when OperationDialogHolder is first loaded, which the
     * JVM does once and thread-safely.
     */
    public static SSOperationDialog getInstance() {
        return OperationDialogHolder.mgr;
    }

    private static class OperationDialogHolder {
        private static final SSOperationDialog mgr = new SSOperationDialog();
    }

    /**
     * Dialogs get the ss_tag_dialog style and close on a touch outside. Their window is as wide as
     * the parent and as tall as the content, with zero x and y offsets. setAttributes replaces the
     * window's layout params with this freshly built set.
     */
    public Dialog createDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.ss_tag_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return dialog;
    }



    /**
     * The field is cleared even when the dialog was already closed, so the next show starts from
     * null.
     */
    public void dismissSelectPhotoDialog() {
        if (mSelPhotoDialog != null && mSelPhotoDialog.isShowing()) {
            mSelPhotoDialog.dismiss();
        }
        mSelPhotoDialog = null;
    }

    /**
     * Same check as dismiss(Dialog); neither method touches the tracked fields.
     */
    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissAddDialog() {
        if (mAddDialog != null && mAddDialog.isShowing()) {
            mAddDialog.dismiss();
        }
        mAddDialog = null;
    }

    public SSOperationDialog showOperationSelectPhoto(Activity activity, final View.OnClickListener listener) {
        mSelPhotoDialog = createDialog(activity);
        mSelPhotoDialog.setContentView(R.layout.widget_operation_select_photo_dialog);
        // However the dialog closes, including back or an outside touch, mSelPhotoDialog is
        // cleared. When dismissSelectPhotoDialog itself causes the close, the repeat call finds
        // the field null or the dialog not showing and does nothing more.
        mSelPhotoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissSelectPhotoDialog();
            }
        });
        if (!mSelPhotoDialog.isShowing()) {
            mSelPhotoDialog.show();
        }
        // Take-photo and get-photo share the caller's listener, which tells them apart by view id.
        // A tap on the outer content area or on the cancel view closes the dialog.
        View content = mSelPhotoDialog.findViewById(R.id.wod_rl_content);
        TextView takePhoto = (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_take_photo);
        TextView getPhoto = (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_get_photo);
        tvCannel = (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_cannel);
        takePhoto.setOnClickListener(listener);
        getPhoto.setOnClickListener(listener);

        // 点击取消消失
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelectPhotoDialog();
            }
        });
        // 点击取消消失
        tvCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelectPhotoDialog();
            }
        });

        return OperationDialogHolder.mgr;
    }

    /**
     * 设置取消监听器
     * @param listener
     */
    public void setCancelListener(View.OnClickListener listener){
        // Replaces the cancel view's dismiss handler, so the new listener must close the dialog
        // itself if that is wanted. tvCannel is set only by the two photo show methods, so call
        // this after one of them, for example chained on its return value.
        tvCannel.setOnClickListener(listener);
    }

    /**
     * 选择照片
     * @return
     */
    public Dialog getSelPhotoDialog() {
        return mSelPhotoDialog;
    }

    //显示选择照片的提示框
    public SSOperationDialog showOperationSelectPhotoGet(final Activity activity, final View.OnClickListener listener) {
        mSelPhotoDialog = createDialog(activity);
        mSelPhotoDialog.setContentView(R.layout.widget_operation_select_photo_dialog);
        if (!mSelPhotoDialog.isShowing()) {
            mSelPhotoDialog.show();
        }
        // When the back key is released, the dialog closes and the host activity finishes.
        // Returning false also leaves the key event to the dialog's default handling.
        mSelPhotoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissSelectPhotoDialog();
                    activity.finish();
                }
                return false;
            }
        });
        View content = mSelPhotoDialog.findViewById(R.id.wod_rl_content);
        TextView takePhoto = (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_take_photo);
        TextView getPhoto = (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_get_photo);
        tvCannel = (TextView) mSelPhotoDialog.findViewById(R.id.wod_tv_cannel);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCardView is shown while the camera permission is missing and hidden once it is
                // granted; the caller's listener runs in both cases.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    mSelPhotoDialog.findViewById(R.id.mCardView).setVisibility(View.GONE);
                }else{
                    mSelPhotoDialog.findViewById(R.id.mCardView).setVisibility(View.VISIBLE);
                }
                listener.onClick(v);
            }
        });
        getPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Same pattern, keyed on WRITE_EXTERNAL_STORAGE, for the get-photo choice.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    mSelPhotoDialog.findViewById(R.id.mCardView).setVisibility(View.VISIBLE);
                } else {
                    mSelPhotoDialog.findViewById(R.id.mCardView).setVisibility(View.GONE);
                }
                listener.onClick(v);
            }
        });
        // Unlike showOperationSelectPhoto, a tap on the content area goes to the caller's listener
        // instead of closing the dialog, and no dismiss listener clears the field.
        content.setOnClickListener(listener);
        tvCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelectPhotoDialog();
            }
        });

        return OperationDialogHolder.mgr;
    }

    public void dismissFaceUploadDialog() {
        if (mFaceUploadDialog != null && mFaceUploadDialog.isShowing()) {
            mFaceUploadDialog.dismiss();
        }
        mFaceUploadDialog = null;
    }

    /**
     * Any earlier face-upload dialog is closed and dropped first, so at most one is tracked.
     */
    public SSOperationDialog showFaceUploadDialog(Activity activity) {
        dismissFaceUploadDialog();
        mFaceUploadDialog = createDialog(activity);
        mFaceUploadDialog.setContentView(R.layout.dialog_face_upload_layout);
        if (!mFaceUploadDialog.isShowing()) {
            mFaceUploadDialog.show();
        }

        return OperationDialogHolder.mgr;
    }

    public void dismissShowImageDialog() {
        if (mShowImageDialog != null && mShowImageDialog.isShowing()) {
            mShowImageDialog.dismiss();
        }
        mShowImageDialog = null;
    }

    public SSOperationDialog showShowImageDialog(Activity activity, String imageUrl) {
        return showShowImageDialog(activity, imageUrl, false);
    }

    /**
     * Any tracked face-upload dialog is closed before the preview is built; the preview's close
     * button clears mShowImageDialog.
     */
    public SSOperationDialog showShowImageDialog(Activity activity, String imageUrl, boolean showCheckBox) {
        dismissFaceUploadDialog();
        mShowImageDialog = createDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_show_image_layout, null);
        final ImageView showIv = (ImageView) view.findViewById(R.id.iv_show);
        ((Button)view.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShowImageDialog();
            }
        });
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_show_again);
        if (showCheckBox) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The preference stores the inverse of the box: ticking it saves false under
                    // zr.show.face_tip_dialog, and unticking it saves true.
                    SpManage.getInstance().put("zr.show.face_tip_dialog", !isChecked);
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }

        mShowImageDialog.setContentView(view);
        // The image path is expanded by ImageUtil.getFullUrl before Glide loads it into iv_show.
        GlideApp.with(activity)
                .load(ImageUtil.getFullUrl(imageUrl))
                .into(showIv);
        if (!mShowImageDialog.isShowing()) {
            mShowImageDialog.show();
        }

        return OperationDialogHolder.mgr;
    }

    public void dismissSelectClockInRangeDialog() {
        if (mSelectClockInRangeDialog != null && mSelectClockInRangeDialog.isShowing()) {
            mSelectClockInRangeDialog.dismiss();
        }
        mSelectClockInRangeDialog = null;
    }

    public SSOperationDialog showSelectClockInRangeDialog(Activity activity, final AdapterView.OnItemClickListener listener) {
        dismissSelectClockInRangeDialog();
        mSelectClockInRangeDialog = createDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_clock_in_range, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_range);
        ((Button)view.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelectClockInRangeDialog();
            }
        });
        mSelectClockInRangeDialog.setContentView(view);
        if (!mSelectClockInRangeDialog.isShowing()) {
            mSelectClockInRangeDialog.show();
        }
        // The choices are text labels, not numbers. The callback gets the chosen label as the
        // clicked view's tag, so position 9 yields "1000米".
        final String[] ranges = new String[] {"100米", "200米", "300米", "400米", "500米", "600米", "700米", "800米", "900米", "1000米", "2000米", "3000米"};
        listView.setAdapter(new ArrayAdapter(activity, R.layout.item_select_clock_in_range, R.id.tv_range_value, ranges));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the caller's listener runs, and the tag is set first so
                // the listener can read it with view.getTag().
                dismissSelectClockInRangeDialog();
                view.setTag(ranges[position]);
                listener.onItemClick(parent, view, position, id);
            }
        });
        return OperationDialogHolder.mgr;
    }

    public void dismissInputClockInPointNameDialog() {
        if (mInputClockInPointNameDialog != null && mInputClockInPointNameDialog.isShowing()) {
            mInputClockInPointNameDialog.dismiss();
        }
        mInputClockInPointNameDialog = null;
    }

    /**
     * The name field is pre-filled with pointName, and the address is shown as plain text.
     */
    public SSOperationDialog showInputClockInPointNameDialog(final Activity activity, String address, String pointName, final OnOkButtonClickListener listener) {
        dismissInputClockInPointNameDialog();
        mInputClockInPointNameDialog = createDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input_clock_in_point_name, null);
        ((TextView)view.findViewById(R.id.tv_address)).setText(address);
        ((TextView)view.findViewById(R.id.et_point_name)).setText(pointName);
        final AppCompatEditText editText = (AppCompatEditText)view.findViewById(R.id.et_point_name);
        ((Button)view.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInputClockInPointNameDialog();
            }
        });
        ((Button)view.findViewById(R.id.tv_btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pointName = editText.getText().toString();
                // Empty input shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(pointName)) {
                    ToastManager.show(activity, R.string.pls_input_clock_in_point_name);
                    return;
                }
                // The callback runs before dismissal so it receives the open dialog; dismissing
                // first would set mInputClockInPointNameDialog to null and pass null instead.
                listener.onClick(mInputClockInPointNameDialog, pointName);
                dismissInputClockInPointNameDialog();
            }
        });
        mInputClockInPointNameDialog.setContentView(view);
        if (!mInputClockInPointNameDialog.isShowing()) {
            mInputClockInPointNameDialog.show();
        }
        return OperationDialogHolder.mgr;
    }

    /**
     * Callback for the point-name dialog's OK button; it receives the dialog and the non-empty
     * name that was entered.
     */
    public interface OnOkButtonClickListener {
        public void onClick(Dialog dialog, String name);
    }

}
