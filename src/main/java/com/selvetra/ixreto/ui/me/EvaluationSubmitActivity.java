/*
 * Collects up to three star ratings, a praise, middle or bad verdict and two free-text fields for
 * one member, and posts them to a comment endpoint. onCreate relabels or hides the rating rows by
 * the member's userType and the signed-in user's type, and one shared listener turns each rating
 * into a word label. submitClick checks the ratings and the verdict, builds a string map of shared
 * ids plus type-specific score keys, and sends it while a progress dialog is shown. On success it
 * returns RESULT_OK to the caller and finishes.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.EvaluationModel;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.network.NetworkService;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates one project member. The rating rows are labelled as in EvaluationDetailActivity, by
 * the member's userType and, for type 2, the signed-in user's own type; the scores go to the
 * comment endpoint of the member's type. On success the member comes back under "model".
 */
public class EvaluationSubmitActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.tv_btn_right)
    private View submitBtn;

    @ViewInject(R.id.tv_title_skill)
    private TextView titleSkill;
    @ViewInject(R.id.tv_title_efficiency)
    private TextView titleEfficiency;
    @ViewInject(R.id.tv_title_attitude)
    private TextView titleAttitude;

    @ViewInject(R.id.rba_skill)
    private RatingBar skillRba;
    @ViewInject(R.id.rba_efficiency)
    private RatingBar efficiencyRba;
    @ViewInject(R.id.rba_attitude)
    private RatingBar attitudeRba;

    @ViewInject(R.id.ll_efficiency)
    private View efficiencyContainer;
    @ViewInject(R.id.ll_attitude)
    private View attitudeContainer;

    @ViewInject(R.id.tv_skill_value)
    private TextView skillValue;
    @ViewInject(R.id.tv_efficiency_value)
    private TextView efficiencyValue;
    @ViewInject(R.id.tv_attitude_value)
    private TextView attitudeValue;

    @ViewInject(R.id.et_impression)
    private EditText impressionInput;
    @ViewInject(R.id.et_remark)
    private EditText remarkInput;

    @ViewInject(R.id.rb_praise)
    private AppCompatRadioButton praiseBtn;
    @ViewInject(R.id.rb_the_assessment)
    private AppCompatRadioButton assessmentBtn;
    @ViewInject(R.id.rb_bad_review)
    private AppCompatRadioButton badReviewBtn;

    /**
     * Read from the "evaluationModel" extra in onCreate and dereferenced there, so the screen must
     * be opened with that extra, as startForResult does.
     */
    private EvaluationModel evaluationModel;
    /**
     * User types 0 and 1 count as contractor when the member is of type 2, as in the detail screen.
     */
    private boolean isContractor;

    /**
     * Rating labels by whole stars, at index stars - 1: 1 star gives very_bad and 5 stars give
     * very_good.
     */
    private int[] values = {R.string.very_bad, R.string.bad, R.string.just_so_so, R.string.good, R.string.very_good};

    /**
     * The member travels as a Parcelable extra, and the caller gets the outcome back under
     * requestCode.
     */
    public static void startForResult(Activity activity, EvaluationModel evaluationModel, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), EvaluationSubmitActivity.class);
        intent.putExtra("evaluationModel", evaluationModel);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_evaluation_submit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        evaluationModel = getIntent().getParcelableExtra("evaluationModel");
        // The signed-in user's type only affects the type-2 labels and keys below.
        int userType = AppManager.shared.getUserModel().user.type;
        isContractor = userType == 0 || userType == 1;
        // Type 3 keeps the layout's own titles (skill, efficiency, attitude).
        switch (evaluationModel.userType) {
            case 0:
                titleSkill.setText(R.string.performance_capacity);
                titleEfficiency.setText(R.string.project_degree);
                titleAttitude.setText(R.string.payment_speed);
                break;
            case 1:
                titleSkill.setText(R.string.enterprise_credit);
                // Type 1 is rated on one row; the other two rows are hidden, and submitClick
                // ignores their bars for this type.
                efficiencyContainer.setVisibility(View.GONE);
                attitudeContainer.setVisibility(View.GONE);
                break;
            case 2:
                titleSkill.setText(isContractor ? R.string.program_manage : R.string.performance_capacity);
                titleEfficiency.setText(isContractor ? R.string.service_attitude : R.string.project_degree);
                titleAttitude.setText(isContractor ? R.string.project_quality : R.string.payment_speed);
                break;
        }

        titleBar.setTitle(getString(R.string.evaluation_title, evaluationModel.name));
        submitBtn.setOnClickListener(this);

        RatingBar.OnRatingBarChangeListener listener = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // One listener serves all three bars and picks the label view by comparing the bar
                // instance.
                TextView valueView = ratingBar == skillRba ? skillValue
                        : ratingBar == efficiencyRba ? efficiencyValue : attitudeValue;
                // A bar dragged back to no star shows no label.
                if (rating < 1) {
                    valueView.setText("");
                } else {
                    // The rating is truncated to whole stars, so a rating of 3.5 would give index
                    // 2, just_so_so.
                    valueView.setText(values[(int) rating - 1]);
                }
            }
        };
        skillRba.setOnRatingBarChangeListener(listener);
        efficiencyRba.setOnRatingBarChangeListener(listener);
        attitudeRba.setOnRatingBarChangeListener(listener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_btn_right) {
            submitClick();
        }
    }

    private void submitClick() {
        // Stars are truncated to whole numbers, so a rating of 0.5 counts as 0 and fails the check
        // below.
        int skill = (int) skillRba.getRating();
        int efficiency = (int) efficiencyRba.getRating();
        int attitude = (int) attitudeRba.getRating();
        // Type 1 is scored on its one visible row only.
        if (skill < 1 || (evaluationModel.userType != 1 && (efficiency < 1 || attitude < 1))) {
            ToastManager.show(this, R.string.evaluate_score_need);
            return;
        }
        // The codes are the ones the detail screen reads: 0 praise, 1 middle, 2 bad.
        int comment;
        if (praiseBtn.isChecked()) {
            comment = 0;
        } else if (assessmentBtn.isChecked()) {
            comment = 1;
        } else if (badReviewBtn.isChecked()) {
            comment = 2;
        } else {
            ToastManager.show(this, R.string.evaluate_comment_need);
            return;
        }

        // Fields shared by every type; an empty impression or remark is sent as an empty string.
        Map<String, String> params = new HashMap<>();
        params.put("projectMemberId", evaluationModel.projectMemberId);
        params.put("userId", evaluationModel.userId);
        params.put("projectId", evaluationModel.projectId);
        params.put("biddingsId", evaluationModel.biddingsId);
        params.put("comment", String.valueOf(comment));
        params.put("impression", impressionInput.getText().toString());
        params.put("remark", remarkInput.getText().toString());

        // Each member type has its own comment endpoint and score fields, the ones the detail
        // screen reads back from the matching score block.
        NetworkService service = RetrofitClient.getNetworkService();
        Observable<Result<String>> request;
        switch (evaluationModel.userType) {
            case 0:
                params.put("carry", String.valueOf(skill));
                params.put("coordinate", String.valueOf(efficiency));
                params.put("paymentSpeed", String.valueOf(attitude));
                request = service.evaluateZbf(params);
                break;
            case 1:
                params.put("credit", String.valueOf(skill));
                request = service.evaluateZygs(params);
                break;
            case 2:
                // For type 2 the keys depend on the evaluator: a contractor sends projectManage,
                // services and quality, anyone else the same keys as for type 0.
                params.put(isContractor ? "projectManage" : "carry", String.valueOf(skill));
                params.put(isContractor ? "services" : "coordinate", String.valueOf(efficiency));
                params.put(isContractor ? "quality" : "paymentSpeed", String.valueOf(attitude));
                request = service.evaluateCbr(params);
                break;
            // Type 3 and any other value use the skill, workEfficiency and workingAttitude keys
            // and the evaluateJzcyz endpoint.
            default:
                params.put("skill", String.valueOf(skill));
                params.put("workEfficiency", String.valueOf(efficiency));
                params.put("workingAttitude", String.valueOf(attitude));
                request = service.evaluateJzcyz(params);
                break;
        }

        showCustomDialog(false);
        Disposable disposable = request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String s, String msg) {
                        dismissCustomDialog();
                        ToastManager.show(EvaluationSubmitActivity.this, R.string.evaluate_success);
                        Intent data = new Intent();
                        // Returns the same member object that was passed in; this screen never
                        // modifies it.
                        data.putExtra("model", evaluationModel);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(EvaluationSubmitActivity.this, throwable);
                    }
                });
        // The subscription is added to getCompositeDisposable() instead of being kept in a field.
        getCompositeDisposable().add(disposable);
    }
}
