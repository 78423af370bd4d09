/*
 * Builds the blog home screen: it fetches the category list, then creates one tab view and one
 * BlogSubFragment per category and hosts the fragments in a ViewPager. onCreateView wires the
 * publish and search buttons, calls AppManager's initBlogRecord and starts getTypeList; on success
 * the list is stored and setTabs builds the tabs. If the list is still null or empty when the
 * fragment's hidden state changes, the fetch is retried.
 */
package com.selvetra.ixreto.ui.blog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.BlogTypeModel;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.util.FgPagerHelper;
import com.selvetra.ixreto.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class BlogFragment extends HRBaseFragment {
    /**
     * Broadcast action that BlogDetailActivity sends after a post is deleted.
     */
    public static final String ACT_REFRESH_BLOG = "zr.act.refresh.blog";
    //广播作用

    @ViewInject(R.id.tv_publish)
    private View addBtn;

    @ViewInject(R.id.ll_tab_container)
    private LinearLayoutCompat tabContainer;

    @ViewInject(R.id.vp_todo_main)
    private ViewPager viewPager;
    private BlogPagerAdapter pagerAdapter;

    /**
     * setTabs appends one sub-fragment per category, and the pager adapter reads from this same
     * list.
     */
    private ArrayList<BlogSubFragment> fragments = new ArrayList<>();

    /**
     * Null until the category request succeeds; setTabs and onHiddenChanged both check it.
     */
    private ArrayList<BlogTypeModel> typeList = null;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fgm_blog_list, null);
        // Top padding equal to the status-bar height keeps the content below the status bar.
        view.setPadding(0, ScreenUtils.getStatusHeight(getActivity()), 0, 0);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // addBtn is used straight after super.onCreateView, so the injected views must already be
        // bound at this point.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogAddActivity.start(getActivity());
            }
        });

        rootView.findViewById(R.id.rl_search_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogSearchActivity.start(getActivity());
            }
        });

        AppManager.shared.initBlogRecord(getActivity());

        getTypeList();

        return rootView;
    }

    private void setTabs(){
        // Nothing is built until the categories have loaded.
        if(typeList == null)return;

        ArrayList<View> tabTvList = new ArrayList<>();
        for (int i = 0; i < typeList.size(); i++) {
            BlogTypeModel typeModel = typeList.get(i);
            View tabItem = View.inflate(getActivity(), R.layout.item_blog_tab, null);
            TextView tabTv = tabItem.findViewById(R.id.tv_tab_title);
            tabItem.setTag(typeModel);

            tabTv.setText(typeModel.name);
            // Only the first tab starts disabled. With three categories the enabled states are
            // false, true, true; the text views are then handed to FgPagerHelper together with the
            // pager.
            tabTv.setEnabled(i > 0);

            BlogSubFragment blogSubFragment = new BlogSubFragment();
            Bundle bundle = new Bundle();
            // Each sub-fragment receives its position and its category through arguments.
            bundle.putInt("index", i);
            bundle.putParcelable("typeModel", typeModel);
            blogSubFragment.setArguments(bundle);
            fragments.add(blogSubFragment);

            tabContainer.addView(tabItem);

            tabTvList.add(tabTv);
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new BlogPagerAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        FgPagerHelper.newInstance().setViewPager(viewPager, tabTvList);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // An empty result also counts as missing, so the fetch is retried each time the fragment
        // is shown or hidden until categories arrive.
        if(typeList == null || typeList.isEmpty()){
            getTypeList();
        }
    }

    private void getTypeList(){
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().getBlogTypeAllList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result<ArrayList<BlogTypeModel>>>() {
                    @Override
                    public void accept(Result<ArrayList<BlogTypeModel>> result) throws Exception {
                        dismissCustomDialog();
                        typeList = result.data;
                        //适配tab
                        setTabs();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(), throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Serves pages straight from the shared fragment list. Every page returns the same title
     * string resource.
     */
    private class BlogPagerAdapter extends FragmentStatePagerAdapter{
        private ArrayList<BlogSubFragment> fragments;

        BlogPagerAdapter(ArrayList<BlogSubFragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getString(R.string.moment);
        }
    }
}
