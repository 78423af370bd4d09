/*
 * Shows a list of image paths as swipeable full-screen pages and can fetch the current one as a
 * file. start passes the list and the starting index as the Intent extras "images" and "curIndex".
 * onCreate copies the list into the activity's images field, gives that same list to the adapter
 * and opens the requested page. The adapter builds each page by inflating a photo layout and
 * loading the resolved URL with Glide. Tapping the right-hand title button fetches the current
 * image as a file on a background thread, and shows a toast if that fails.
 */
package com.selvetra.ixreto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.PhotoViewPager;

import java.io.File;
import java.util.ArrayList;

public class PhotoViewActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.vp_images) private PhotoViewPager viewPager;

    ArrayList<String> images = new ArrayList<>();

    private MyPagerAdapter adapter;

    /**
     * The intent is built with the application context but launched through
     * activity.startActivity, so the new screen opens as an ordinary activity start from the
     * caller.
     */
    public static void start(Activity activity, ArrayList<String> images, int curIndex){
        Intent intent  = new Intent(activity.getApplicationContext(),PhotoViewActivity.class);
        intent.putExtra("images",images);
        intent.putExtra("curIndex",curIndex);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_photo_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        images.addAll(getIntent().getStringArrayListExtra("images"));
        // The adapter holds a reference to this same list, so getCount and instantiateItem read
        // these entries.
        adapter = new MyPagerAdapter(this,images);
        viewPager.setAdapter(adapter);
        int curIndex = getIntent().getIntExtra("curIndex",0);
        // This runs after setAdapter so the index can apply to real pages; ViewPager clamps an
        // out-of-range value, so 7 with 3 images shows page 2.
        viewPager.setCurrentItem(curIndex);

        View rightView = findViewById(R.id.tv_btn_right);
        rightView.setOnClickListener(this);
    }

    private static class MyPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<String> images;

        public MyPagerAdapter(Context context,ArrayList<String> images){
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // check is enough.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated with no parent; the view is attached to the container explicitly below.
            View view = View.inflate(context,R.layout.item_photo_view,null);
            PhotoView photoView = view.findViewById(R.id.pv_image);
            GlideApp.with(context).load(ImageUtil.getFullUrl(images.get(position))).into(photoView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the view that instantiateItem added, when ViewPager drops a page beyond its
            // offscreen limit.
            container.removeView((View) object);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_btn_right){
            // The URL is resolved on the UI thread before the worker starts, so it matches the
            // page shown at the moment of the tap.
            final String url = ImageUtil.getFullUrl(images.get(viewPager.getCurrentItem()));
            // Glide refuses a blocking get on the main thread, so the file is fetched on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File file = GlideApp.with(getApplicationContext()).asFile().load(url).submit().get();
                    }catch (Exception e){
                        // Toasts need the UI thread, so the failure report is posted back to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastManager.show(PhotoViewActivity.this,"图片下载失败");
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
