/*
 * Shows a full-screen, swipeable sequence of start images and moves on to the next screen once the
 * last image is tapped. onCreate builds the inner pager adapter, which creates one centre-cropped
 * ImageView per drawable and gives only the final page a tap handler. That handler reports back
 * through OnItemClickListener to the activity, which calls goMain. goMain opens either the main
 * screen or the login screen depending on stored session state, then finishes this activity.
 */
package com.selvetra.ixreto.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

public class FirstStartActivity extends HRBaseActivity {

    @ViewInject(R.id.vp_loading)
    private ViewPager viewPager;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_first_start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final VPagerFirstInAdapter vpAdapter = new VPagerFirstInAdapter(this);
        viewPager.setAdapter(vpAdapter);
        viewPager.setVisibility(View.VISIBLE);

        vpAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The adapter already reports taps only from the last page, so this check repeats
                // that rule; with two images it fires only for position 1.
                if (position == vpAdapter.getCount() - 1) {
                    goMain();
                }
            }
        });

    }

    class VPagerFirstInAdapter extends PagerAdapter {

        private Context mContext;

        public VPagerFirstInAdapter(Context context) {
            mContext = context;
        }

        private OnItemClickListener onItemClickListener;

        /**
         * The page count is this array's length, so adding a drawable adds a page and moves the
         * tap-to-continue page to the new last index.
         */
        private final int[] resId = {
                R.drawable.img_start_0,
                R.drawable.img_start_1
        };

        @Override
        public int getCount() {
            return resId.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = CreateImageView(resId[position]);
            // Only the final page is clickable; earlier pages can only be swiped.
            if (getCount() - 1 == position) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(null, position);
                    }
                });
            }
            container.addView(view);
            return view;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        private ImageView CreateImageView(int resId) {
            ImageView view = new ImageView(mContext);
            // -1 for both dimensions is MATCH_PARENT, so each image fills its pager page.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageResource(resId);
            return view;
        }
    }

    private void goMain() {
        Intent intent;
        // Skipping login needs both a stored user model and a non-empty session id; if either is
        // missing, the user is sent to the login screen.
        if (AppManager.shared.getUserModel() != null && !TextUtils.isEmpty(AppManager.shared.sessionId)) {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }
        startActivity(intent);
        // Finishing removes the start screen from the back stack, so Back does not return here.
        finish();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
