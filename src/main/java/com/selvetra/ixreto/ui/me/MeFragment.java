/*
 * Builds the "me" tab: the user's name, avatar and role label, entries for settings, profile,
 * recommendation, authentication, certification, protocol and privacy pages, and logout. User data
 * comes from AppManager.shared.getUserModel(), and setInfo reapplies name, avatar and section
 * visibility on creation and on every resume. For user types 2 and 3 a change-account button
 * appears, driven by the userModel field, which is either taken from AppManager or fetched from
 * the server. changeBtnClick chooses between opening a second account through openMultiple and
 * switching through changeAccount. changeAccount logs in with the returned model and restarts
 * MainActivity. Each request is added to the base fragment's composite disposable.
 */
package com.selvetra.ixreto.ui.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.AuthModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.LoginActivity;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.util.ImageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class MeFragment extends HRBaseFragment implements View.OnClickListener {
    @ViewInject(R.id.rl_settings)
    private View settingsBtn;
    @ViewInject(R.id.rl_info_container)
    private View infoContainer;
    @ViewInject(R.id.iv_head_icon)
    private ImageView headIcon;
    @ViewInject(R.id.ll_change_account)
    private View changeAccountBtn;
    @ViewInject(R.id.tv_change_account)
    private TextView changeAccountText;
    @ViewInject(R.id.tv_logout)
    private View logoutBtn;
    @ViewInject(R.id.rl_recommend_manage)
    private View recommendManageContainer;
    @ViewInject(R.id.rl_corporate_auth)
    private View corporateAuthContainer;
    @ViewInject(R.id.tv_user_name)
    private TextView userName;
    @ViewInject(R.id.tv_job_name)
    private TextView jobName;
    @ViewInject(R.id.rl_certification)
    private View certificationContainer;

    @ViewInject(R.id.tv_protocol)
    private TextView protocolText;
    @ViewInject(R.id.tv_privacy)
    private TextView privacyText;

    /**
     * Set in onCreateView only when the cached model already has a non-empty anotherId, otherwise
     * by a getUserModel response; changeBtnClick treats null as the signal to fetch first.
     */
    private UserModel userModel = null;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_me, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        infoContainer.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        recommendManageContainer.setOnClickListener(this);
        corporateAuthContainer.setOnClickListener(this);

        protocolText.setOnClickListener(this);
        privacyText.setOnClickListener(this);

        // setInfo also runs in onResume, so on first display it is applied twice.
        setInfo();

        // Local variable shadowing the field; the field is assigned only in the anotherId branch
        // below.
        UserModel userModel = AppManager.shared.getUserModel();

        // Maps type and role to a label. For example, type 0 with role 5 shows the inspector
        // string and type 2 with role 2 shows contractor. Any other pairing, such as type 1 with
        // role 0, leaves the label text unchanged.
        if (userModel.user.type == 0) {
            if (userModel.user.role == 0) {
                jobName.setText(R.string.labor_member);
            } else if (userModel.user.role == 2) {
                jobName.setText(R.string.labor_director);
            } else if (userModel.user.role == 1) {
                jobName.setText(R.string.finance);
            } else if (userModel.user.role == 5) {
                jobName.setText(R.string.inspector);
            } else if (userModel.user.role == 6) {
                jobName.setText(R.string.patrol);
            }
        } else if (userModel.user.type == 1 && userModel.user.role == 2) {
            jobName.setText(R.string.specialized_corporation);
        } else if (userModel.user.type == 2 && userModel.user.role == 2) {
            jobName.setText(R.string.contractor);
        } else if (userModel.user.type == 3 && userModel.user.role == 2) {
            jobName.setText(R.string.worker);
        }

        // For types 2 and 3 only, the button names the other account kind (type 2 sees
        // change_worker, type 3 sees change_contractor), and its click listener is set only here.
        if (userModel.user.type == 2 || userModel.user.type == 3) {
            changeAccountBtn.setVisibility(View.VISIBLE);
            changeAccountBtn.setOnClickListener(this);
            changeAccountText.setText(userModel.user.type == 2 ? R.string.change_worker : R.string.change_contractor);

            // A cached model that already knows the other account id is reused; otherwise the user
            // info is prefetched without opening any dialog.
            if (!TextUtils.isEmpty(userModel.anotherId)) {
                this.userModel = userModel;
            } else {
                getUserModel(false);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setInfo();
    }

    private void setInfo() {
        // Types other than 0 and 1 get the certification entry and lose the corporate auth and
        // recommendation entries; nothing is changed for types 0 and 1, so they keep the layout's
        // visibility.
        if (AppManager.shared.getUserModel().user.type != 0 && AppManager.shared.getUserModel().user.type != 1) {
            certificationContainer.setVisibility(View.VISIBLE);
            corporateAuthContainer.setVisibility(View.GONE);
            recommendManageContainer.setVisibility(View.GONE);
            certificationContainer.setOnClickListener(MeFragment.this);
        }
        settingsBtn.setOnClickListener(this);

        userName.setText(AppManager.shared.getUserModel().realname);

        // Loads the full avatar URL from ImageUtil.getFullUrl, circle-cropped with a cross-fade,
        // with AppManager's default head icon as placeholder.
        GlideApp.with(MeFragment.this)
                .load(ImageUtil.getFullUrl(AppManager.shared.getUserModel().picture))
                .transition(new DrawableTransitionOptions().crossFade())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(headIcon);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_settings:
                SettingsActivity.start(getActivity());
                break;
            case R.id.ll_change_account:
                changeBtnClick();
                break;
            case R.id.tv_logout:
                // Starts the login screen and finishes the host activity, then clears the session
                // through AppManager.logout.
                LoginActivity.start(getActivity());
                getActivity().finish();
                AppManager.shared.logout();
                break;
            case R.id.rl_info_container:
                // Only role 2 opens a profile screen, chosen by type: 0 and 1 share
                // CorporateInfoActivity, 2 opens PersonInfoCbrActivity, 3 opens
                // PersonInfoActivity; other roles or types ignore the tap.
                if (AppManager.shared.getUserModel().user.role == 2) {
                    switch (AppManager.shared.getUserModel().user.type) {
                        case 0:
                        case 1:
                            CorporateInfoActivity.start(getActivity());
                            break;
                        case 2:
                            PersonInfoCbrActivity.start(getActivity());
                            break;
                        case 3:
                            PersonInfoActivity.start(getActivity());
                            break;
                    }
                }
                break;
            case R.id.rl_recommend_manage:
                ReferenceManageActivity.start(getActivity());
                break;
            case R.id.rl_corporate_auth:
                AuthModel authModel = AppManager.shared.getUserModel().userVerify;
                AuthSuccessActivity.start(getActivity());
                break;
            case R.id.rl_certification:
                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = getString(R.string.certification);
                // The URL comes from HtUrl.personalAuth and opens in WebActivity under the
                // certification title.
                redirectInfo.url = HtUrl.Companion.personalAuth();
                WebActivity.start(getActivity(), redirectInfo);
                break;
            // Braces scope the redirect variable so the privacy case can declare its own.
            case R.id.tv_protocol: {
                RedirectInfo redirect = new RedirectInfo();
                redirect.title = getString(R.string.protocol);
                // The relative path is handed to WebActivity unchanged.
                redirect.url = "/tmp/appprotocolpopup.html";
                WebActivity.start(getActivity(), redirect);
            }
            break;
            case R.id.tv_privacy: {
                RedirectInfo redirect = new RedirectInfo();
                redirect.title = getString(R.string.privacy_n);
                redirect.url = "/tmp/appprivacypopup.html";
                WebActivity.start(getActivity(), redirect);
            }
            break;
        }
    }

    private void changeAccount() {
        // Reached only from the confirm button of the switch dialog; both callbacks below close
        // this loading dialog.
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService()
                .changeAccount(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<UserModel>() {
                    @Override
                    public void accept(UserModel userModel, String msg) {
                        dismissCustomDialog();
                        // The toast names the account kind now active, taken from the returned
                        // model's type: type 2 gives name_cbr, any other type name_jzcyz.
                        String changeName = userModel.user.type == 2 ?
                                getString(R.string.name_cbr) : getString(R.string.name_jzcyz);
                        ToastManager.show(getActivity().getApplicationContext(),
                                getString(R.string.account_has_change, changeName));

                        // The returned model replaces the stored login before MainActivity
                        // restarts with clear-top, so the rebuilt screens read the switched
                        // account.
                        AppManager.shared.login(userModel);

                        MainActivity.startClearTop(getActivity());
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
     * With isChangeAccount true, the switch dialog follows once the model arrives. On failure only
     * a toast is shown and userModel stays as it was. This request is added to the composite
     * disposable.
     */
    private void getUserModel(final boolean isChangeAccount) {
        Disposable disposable = RetrofitClient.getNetworkService()
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<UserModel>() {
                    @Override
                    public void accept(UserModel userModel, String msg) {
                        // Stored even when anotherId is empty, in which case changeBtnClick offers
                        // to open a second account.
                        MeFragment.this.userModel = userModel;

                        if (isChangeAccount) {
                            changeBtnClick();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(getActivity(), throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Three outcomes follow. With no model yet it fetches one and re-enters here from
     * getUserModel's callback. With no other account id it asks whether to open one. Otherwise it
     * asks the user to confirm the switch.
     */
    private void changeBtnClick() {
        if (userModel == null) {
            getUserModel(true);
        } else {
            if (TextUtils.isEmpty(userModel.anotherId)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.no_multiple_account)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openMultiple();
                            }
                        }).create()
                        .show();
            } else {
                // Names the target account kind from the current type: type 2 shows name_jzcyz and
                // any other type shows name_cbr. This is the reverse of the mapping in
                // changeAccount's toast, which reads the new model's type.
                String changeName = userModel.user.type == 2 ?
                        getString(R.string.name_jzcyz) : getString(R.string.name_cbr);
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.change_sure, changeName))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeAccount();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Public, but reached here from the no-multiple-account dialog, which changeBtnClick opens
     * only after checking that userModel is non-null.
     */
    public void openMultiple() {
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService()
                .openMultiAccount(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String anotherId, String msg) {
                        dismissCustomDialog();
                        ToastManager.show(getActivity(), R.string.open_multi_success);
                        // Storing the returned id on the field makes the next change-account tap
                        // go straight to the switch confirmation instead of this offer.
                        userModel.anotherId = anotherId;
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
}
