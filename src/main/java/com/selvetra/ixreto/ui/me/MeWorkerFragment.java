/*
 * Shows the worker "me" tab with a toolbar title, an avatar and a header row. Tapping the avatar
 * takes a photo with the system camera, first requesting camera and external storage permissions
 * when either is missing. onRequestPermissionsResult launches the same capture once both are
 * granted. The photo is written to image.jpg in the public DCIM directory, and the result callback
 * only logs. Tapping the header opens SettingsActivity.
 */
package com.selvetra.ixreto.ui.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tordanix.okamilib.utils.KmLog;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseFragment;

import java.io.File;

public class MeWorkerFragment extends HRBaseFragment implements View.OnClickListener {
    private static final String TAG = "MeWorkerFragment";
    @ViewInject(R.id.tb_title)
    private Toolbar toolbar;

    @ViewInject(R.id.tv_title)
    private TextView title;

    @ViewInject(R.id.rl_me_header)
    private View header;

    @ViewInject(R.id.iv_head_icon)
    private ImageView headIcon;

    /**
     * Request code for the capture intent, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 0;

    /**
     * Covers both the camera and storage permissions, which onClick requests together.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;


    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflated against the container without attaching, leaving the fragment manager to add
        // the view.
        return inflater.inflate(R.layout.fgm_me_worker, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        title.setText(R.string.me);
        headIcon.setOnClickListener(this);
        header.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request code is recognised, and its result is just logged; the captured
        // file is not read here.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                KmLog.d("zhuren", "onActivityResult");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Launches the camera only once every permission of this request has been granted.
        if (requestCode != WRITE_EXTERNAL_STORAGE_REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Same path and intent as in onClick; the two must stay in step so the capture lands at
        // DCIM/image.jpg either way.
        String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).
                getAbsolutePath() + File.separator + "image.jpg";
        Uri imageUri = Uri.fromFile(new File(imagePath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to save the full image at this file Uri rather than
        // return a thumbnail in the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_icon:
                // If either permission is missing, both are requested; the camera opens directly
                // only when both are already granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            .getAbsolutePath() + File.separator + "image.jpg";
                    Uri imageUri = Uri.fromFile(new File(imagePath));
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                }
                break;
            case R.id.rl_me_header:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
        }
    }

}
