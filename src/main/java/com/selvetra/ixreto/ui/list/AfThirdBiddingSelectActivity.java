/*
 * Lets the user pick a sub-company, then a project under it, then a bid under that project, each
 * from a popup list. The choice goes back to the caller through setResult, with the extras
 * "filiale", "project" and "bidModel". Tapping a tab shows its cached list, or fetches the list
 * first; each fetch's success callback opens the matching popup. Picking a company clears the
 * project and bid lists, and picking a project clears the bid list, so they are fetched again for
 * the new parent. When the starting intent sets "isHasAll", each list gets a leading "all" entry
 * that ends the page at that level, and a done button returns whatever has been picked so far.
 */
package com.selvetra.ixreto.ui.list;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectZbfModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.SubCompanyModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.StatusDownButton;
import com.selvetra.ixreto.widget.StatusFilterView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

/**
 * 子公司-项目-标的 三级选择页
 */

public class AfThirdBiddingSelectActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btn_tab_select_sub_company)
    private StatusDownButton companyBtn;
    @ViewInject(R.id.btn_tab_select_project)
    private StatusDownButton projectBtn;
    @ViewInject(R.id.btn_tab_select_bidding)
    private StatusDownButton biddingBtn;
    @ViewInject(R.id.v_line1)
    private View line1;
    @ViewInject(R.id.v_line2)
    private View line2;
    @ViewInject(R.id.v_line3)
    private View line3;
    @ViewInject(R.id.btn_done)
    private View btnDone;
    /**
     * Built once from the first sub-company fetch and never reset, so every later tap on the
     * company tab shows the popup without a request.
     */
    public ArrayList<StatusModel> companys;
    private PopupWindow companyWindow;
    /**
     * Stays null until projects are fetched for the current company, and goes back to null
     * whenever a company is picked; the project and bid tabs use null to decide whether to fetch
     * or to ask the user to pick a company.
     */
    public ArrayList<ProjectZbfModel> projects = null;
    private PopupWindow projectWindow;
    /**
     * Stays null until bids are fetched for the current project, and goes back to null when a
     * company or a project is picked.
     */
    public ArrayList<BidModel> biddingList = null;
    private PopupWindow biddingsWindow;
    private StatusModel selectedCompany = null;//已选子公司
    private StatusModel selectedProject = null;//已选项目
    private BidModel selectedBidding = null;//已选标的
    private String searchProjectName = "";// 项目名筛选条件
    private String searchBiddingName = ""; // 标的名筛选条件
    private boolean isHasAll = false;//是否有'全部'选项

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_third_bidding_select);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化额外的UI和事件
        companyBtn.setOnClickListener(this);
        projectBtn.setOnClickListener(this);
        biddingBtn.setOnClickListener(this);
        // The caller's "isHasAll" extra is read once and decides, for the whole life of the page,
        // whether the lists get an "all" entry and whether the done button is shown and gets a
        // click listener.
        isHasAll = getIntent().getBooleanExtra("isHasAll", false);
        if (isHasAll) {
            btnDone.setVisibility(View.VISIBLE);
            btnDone.setOnClickListener(this);
        }
    }

    /**
     * 获取机构子公司名称集合-接口
     */
    private void getSubCompayNames() {
        // The loading dialog is dismissed in both the success callback and the error callback, so
        // it never stays up after the request ends.
        showCustomDialog();
        // The request runs on the io scheduler and delivers on the main thread, so the callbacks
        // can touch views and open popups directly.
        getCompositeDisposable().add(RetrofitClient.getNetworkService()
                .getFilialeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubCompanyModel>() {
                    @Override
                    public void accept(SubCompanyModel list) {
                        dismissCustomDialog();
                        // Each sub-company name string becomes both the id and the name of a
                        // StatusModel, and that name is later sent as "filialeName". For example,
                        // with isHasAll set and the names A and B, the list is all, A, B.
                        companys = new ArrayList<>();
                        if (isHasAll) {
                            StatusModel statusModel = new StatusModel();
                            statusModel.id = "all";
                            statusModel.name = "全部";
                            companys.add(statusModel);
                        }
                        for (String s : list.list) {
                            StatusModel statusModel = new StatusModel();
                            statusModel.id = s;
                            statusModel.name = s;
                            companys.add(statusModel);
                        }
                        showCompanyWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AfThirdBiddingSelectActivity.this, e);
                    }
                }));
    }

    /**
     * 根据子公司名称获取项目列表-接口
     */
    private void getProjectListByFilialeName() {
        showCustomDialog();
        // Filters projects by the selected company's name and by the last keyword typed into the
        // project popup's search box; searchProjectName starts as an empty string and keeps its
        // last value between requests.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("filialeName", selectedCompany == null ? null : selectedCompany.name)
                .addParam("projectKey", searchProjectName != null ? searchProjectName : null).create();//筛选参数
        getCompositeDisposable().add(RetrofitClient.getNetworkService()
                .getProjectListZbf(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectZbfModel>>() {
                    @Override
                    public void accept(Page<ProjectZbfModel> page, String msg) {
                        // Puts back the enabled border on the project tab, which picking a company
                        // had switched to the disabled border.
                        projectBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4);
                        dismissCustomDialog();
                        // The page content becomes the project list; with isHasAll, an "all" entry
                        // is inserted at index 0 so it shows first.
                        projects = page.content;
                        if (isHasAll) {
                            ProjectZbfModel projectZbfModel = new ProjectZbfModel();
                            projectZbfModel.id = "all";
                            projectZbfModel.name = "全部";
                            projects.add(0, projectZbfModel);
                        }
                        // Also reached after a keyword search; if the popup already exists, its
                        // list is replaced, and a popup that is still showing stays open with the
                        // new items.
                        showProjectWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AfThirdBiddingSelectActivity.this, e);
                    }
                }));
    }

    /**
     * 根据项目获取标的列表-接口
     */
    private void getBiddingsList() {
        showCustomDialog();
        // Asks for up to 1000 bids in one page for the selected project's id, filtered by the last
        // keyword from the bid popup's search box.
        Map<String, Object> params = new NetParams.Builder().addParam("size", 1000)
                .addParam("projectId", selectedProject == null ? null : selectedProject.id)
                .addParam("name", searchBiddingName != null ? searchBiddingName : null).create();//筛选参数
        getCompositeDisposable().add(RetrofitClient.getNetworkService()
                .getZbfBidList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<BidModel>>() {
                    @Override
                    public void accept(Page<BidModel> page, String msg) {
                        // Puts back the enabled border on the bid tab, which picking a company had
                        // switched to the disabled border.
                        biddingBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4);
                        dismissCustomDialog();
                        biddingList = page.content;
                        if (isHasAll) {
                            BidModel bidModel = new BidModel();
                            // The "all" bid carries its marker in biddingsId, which is the field
                            // the bid pick copies into the returned id.
                            bidModel.biddingsId = "all";
                            bidModel.name = "全部";
                            biddingList.add(0, bidModel);
                        }
                        showBiddingsWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AfThirdBiddingSelectActivity.this, e);
                    }
                }));
    }

    private void showCompanyWindow() {
        // Returns quietly while the list is unfetched; onClick fetches it instead, and the fetch
        // callback calls back here.
        if (companys == null) {
            return;
        }
        // The popup and its filter view are built on the first show and reused afterwards, with
        // the list they were first given.
        if (companyWindow == null) {
            StatusFilterView companyFilterView = new StatusFilterView<StatusModel>(this);
            companyFilterView.setList(companys);
            companyFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView statusFilterView, int position, StatusModel o) {
                    // Picking a company disables the project and bid tabs and drops their lists
                    // and the chosen project, so those tabs cannot show data from the previous
                    // company. An "all" pick returns only "filiale" and closes the page; any other
                    // pick fetches that company's projects.
                    companyBtn.setText(o.name);
                    selectedCompany = o;
                    companyWindow.dismiss();
                    projectBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4_disable);
                    biddingBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4_disable);
                    projects = null;
                    biddingList = null;
                    selectedProject = null;
                    if ("all".equals(o.id)) {
                        Intent intent = new Intent();
                        intent.putExtra("filiale", selectedCompany);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        getProjectListByFilialeName();
                    }

                }
            });
            companyWindow = createFilterPop(companyFilterView);
            companyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the tab's selected state when its popup closes keeps the button's
                    // look in step with the popup.
                    companyBtn.setSelected(false);
                }
            });
        }
        companyBtn.setSelected(true);
        showPop(companyWindow, line1);
    }

    private void showProjectWindow() {
        // With no project list, fetches one if a company is picked, and otherwise asks the user to
        // pick a company. Either way it returns here, and the fetch callback calls this method
        // again to show the popup.
        if (projects == null) {
            if (selectedCompany != null) {
                getProjectListByFilialeName();
            } else {
                Toast.makeText(this, R.string.select_sub_company_please, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (projectWindow == null) {
            StatusFilterView<ProjectZbfModel> projectFilterView = new StatusFilterView<>(this, true);
            projectFilterView.setList(projects);
            projectFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ProjectZbfModel>() {
                @Override
                public void onItemClick(StatusFilterView statusFilterView, int position, ProjectZbfModel o) {
                    projectBtn.setText(o.name);
                    // The chosen project is copied into a StatusModel with only its id and name,
                    // which is the type returned under "project".
                    selectedProject = new StatusModel();
                    selectedProject.id = o.id;
                    selectedProject.name = o.name;
                    projectWindow.dismiss();
                    // Dropping the bid list makes the next bid-tab tap fetch bids for this
                    // project.
                    biddingList = null;
                    // An "all" project returns the company and project and closes the page; any
                    // other pick fetches bids, and their callback opens the bid popup.
                    if ("all".equals(o.id)) {
                        Intent intent = new Intent();
                        intent.putExtra("filiale", selectedCompany);
                        intent.putExtra("project", selectedProject);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        projectBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4);
                        getBiddingsList();
                    }
                }
            });
            projectWindow = createFilterPop(projectFilterView);
            projectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    projectBtn.setSelected(false);
                }
            });
            // A search stores the keyword and fetches again; the fresh list reaches the existing
            // popup through the reuse branch below.
            projectFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String keyWord) {
                    searchProjectName = keyWord;
                    getProjectListByFilialeName();
                }
            });
        } else {
            // On reuse, the new list is pushed into the popup's filter view; if the popup is
            // already showing, as after a search, it returns early so showPop is not called on a
            // window that is already on screen.
            StatusFilterView filterView = (StatusFilterView) projectWindow.getContentView();
            filterView.setList(projects);
            if (projectWindow.isShowing()) {
                return;
            }
        }
        projectBtn.setSelected(true);
        showPop(projectWindow, line2);
    }

    private void showBiddingsWindow() {
        // The bid tab first needs a project list, which exists only after a company has been
        // picked, so the message asks for a company.
        if (projects == null) {
            Toast.makeText(this, R.string.select_sub_company_please, Toast.LENGTH_SHORT).show();
            return;
        }
        if (biddingList == null) {
            // Same fetch-or-ask pattern as the project tab: with a project picked, bids are
            // fetched and the callback returns here to show them.
            if (selectedProject != null) {
                getBiddingsList();
            } else {
                Toast.makeText(this, R.string.select_project_please, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (biddingsWindow == null) {
            StatusFilterView<BidModel> bidFilterView = new StatusFilterView<>(this, true);
            bidFilterView.setList(biddingList);
            bidFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<BidModel>() {
                @Override
                public void onItemClick(StatusFilterView statusFilterView, int position, BidModel o) {
                    biddingBtn.setText(o.name);
                    selectedBidding = o;
                    biddingsWindow.dismiss();
                    // Takes the bid at the clicked position from biddingList and copies its
                    // biddingsId and name into a StatusModel, which is returned under "bidModel"
                    // together with the company and project. Picking the "all" bid returns the id
                    // "all" this way.
                    BidModel item = biddingList.get(position);
                    StatusModel biddingModel = new StatusModel();
                    biddingModel.id = item.biddingsId;
                    biddingModel.name = item.name;
                    Intent intent = new Intent();
                    intent.putExtra("filiale", selectedCompany);
                    intent.putExtra("project", selectedProject);
                    intent.putExtra("bidModel", biddingModel);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            biddingsWindow = createFilterPop(bidFilterView);
            biddingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    biddingBtn.setSelected(false);
                }
            });
            // A bid search stores the keyword and fetches again; the existing popup then gets the
            // new list in the reuse branch below.
            bidFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String keyWord) {
                    searchBiddingName = keyWord;
                    getBiddingsList();
                }
            });
        } else {
            StatusFilterView filterView = (StatusFilterView) biddingsWindow.getContentView();
            filterView.setList(biddingList);
            if (biddingsWindow.isShowing()) {
                return;
            }
        }
        biddingBtn.setSelected(true);
        showPop(biddingsWindow, line3);
    }

    /**
     * Wraps the filter view in a full-screen, focusable popup whose dismiss is animated. Over 300
     * ms the dark backdrop fades out and R.id.ll_container slides up; the real PopupWindow.dismiss
     * runs only when the slide ends.
     */
    private PopupWindow createFilterPop(View view) {
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // Stops a second dismiss during the animation from starting another hide; it is reset
            // before the real dismiss so the reused window can animate again on its next close.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                // Item picks and backdrop taps both call dismiss(), so they all go through the
                // animated path.
                dismiss(true);
            }

            private void dismiss(boolean isAnim) {
                if (isAnim) {
                    if (!isDismiss) {
                        isDismiss = true;
                        hide();
                    }
                } else {
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
                animator.setTarget(getContentView());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The backdrop alpha falls from 152 to 0 as the value runs from 1 to 0;
                        // halfway, a value of 0.5 gives black at alpha 76.
                        Float currValue = (Float) animation.getAnimatedValue();
                        getContentView().setBackgroundColor(
                                Color.argb(
                                        (int) (152 * currValue), 0, 0, 0
                                )
                        );
                    }
                });
                animator.setDuration(300).start();

                // Slides the container from its place to one full height of itself above, with
                // -1.0 relative to its own height on the y axis.
                TranslateAnimation hideAction = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f
                );
                hideAction.setDuration(300);
                hideAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The real dismiss happens here, and it fires the OnDismissListener that
                        // clears the tab button's selected state.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(hideAction);
            }
        };
        // Outside touch, focus and a transparent background drawable are set together so that
        // touches outside the popup and the back key can close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap on the content view itself, the dimmed backdrop, closes the popup through the
        // animated dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The window's own animation is turned off because showing and hiding are animated by hand
        // in showPop and hide.
        popupWindow.setAnimationStyle(0);

        return popupWindow;
    }

    private void showPop(final PopupWindow window, View anchor) {
        // Below API 24 the popup drops down under the anchor line. From 24 on, it is placed at the
        // bottom edge of the anchor's global visible rect, measured in window coordinates.
        if (Build.VERSION.SDK_INT < 24) {
            window.showAsDropDown(anchor);
        } else {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            window.setHeight(anchor.getHeight());
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, rect.bottom);
        }
        // Mirrors hide: over 300 ms the backdrop alpha rises from 0 to 152 and the container
        // slides down from one own height above into place.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setTarget(window.getContentView());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float currValue = (Float) animation.getAnimatedValue();
                window.getContentView().setBackgroundColor(
                        Color.argb(
                                (int) (152 * currValue), 0, 0, 0
                        )
                );
            }
        });
        animator.setDuration(300).start();
        TranslateAnimation scaleAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        scaleAction.setDuration(300);
        window.getContentView().findViewById(R.id.ll_container).startAnimation(scaleAction);
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()) {
            case R.id.btn_tab_select_sub_company:
                // The sub-company list is fetched only on the first tap; later taps show the
                // cached list.
                if (companys != null) {
                    showCompanyWindow();
                } else {
                    // 查询子公司列表-接口
                    getSubCompayNames();
                }
                break;
            case R.id.btn_tab_select_project:
                showProjectWindow();
                break;
            case R.id.btn_tab_select_bidding:
                showBiddingsWindow();
                break;
            case R.id.btn_done:
                //默认选择全部
                if(selectedCompany == null) {
                    finish();
                    return;
                }
                // A missing project is returned as a StatusModel with id "all" and no name, and
                // the bid is always returned as "all" here. For example, with company A and
                // project P picked, the result is filiale A, project P and bidModel all.
                StatusModel selectedProjectModel = selectedProject;
                if (selectedProjectModel == null) {
                    selectedProjectModel = new StatusModel();
                    selectedProjectModel.id = "all";
                }
                StatusModel selectedBiddingModel = new StatusModel();
                selectedBiddingModel.id = "all";
                intent = new Intent();
                intent.putExtra("filiale", selectedCompany);
                intent.putExtra("project", selectedProjectModel);
                intent.putExtra("bidModel", selectedBiddingModel);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
