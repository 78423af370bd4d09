/*
 * Shows one evaluation, passed in as a Parcelable, in read-only form: star ratings, impression and
 * remark texts, and a praise, assessment or bad-review choice. onCreate picks the row titles from
 * the evaluation's userType. For type 2 it also checks the signed-in user's type, and for type 1
 * it hides two of the three rows. It then calls getDetail, which fetches the detail by commentId,
 * and setDetail fills the widgets from the score object that matches the same userType. Listeners
 * on the rating bars turn each star count into a word label, so setting a rating also updates its
 * label.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.EvaluationDetailModel;
import com.selvetra.ixreto.model.EvaluationModel;
import com.selvetra.ixreto.model.EvaluationScoreModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EvaluationDetailActivity extends HRBaseActivity {

    @ViewInject(R.id.tv_title_skill)
    private TextView titleSkill;

    @ViewInject(R.id.tv_title_efficiency)
    private TextView titleEfficiency;

    @ViewInject(R.id.tv_title_attitude)
    private TextView titleAttitude;

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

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
    private TextView impressionInput;

    @ViewInject(R.id.et_remark)
    private TextView remarkInput;

    @ViewInject(R.id.rb_praise)
    private AppCompatRadioButton praiseBtn;

    @ViewInject(R.id.rb_the_assessment)
    private AppCompatRadioButton assessmentBtn;

    @ViewInject(R.id.rb_bad_review)
    private AppCompatRadioButton badReviewBtn;

    private EvaluationModel evaluationModel;

    /**
     * Label per star count, indexed by rating minus one. A rating of 3 shows values[2], and
     * ratings 1 to 5 map to indices 0 to 4.
     */
    private int[] values = {R.string.very_bad, R.string.bad, R.string.just_so_so, R.string.good, R.string.very_good};


    /**
     * Started without a request code because this screen returns nothing.
     */
    public static void start(Activity activity, EvaluationModel evaluationModel) {
        Intent intent = new Intent(activity.getApplicationContext(), EvaluationDetailActivity.class);
        intent.putExtra("evaluationModel", evaluationModel);
        activity.startActivity(intent);
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.act_evaluation_detail);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The evaluation extra must be present, because its userType is read on the very next
        // line.
        evaluationModel = getIntent().getParcelableExtra("evaluationModel");
        // Only types 0, 1 and 2 change the titles here; any other type, including the 3 handled in
        // setDetail, keeps the titles from the layout.
        switch (evaluationModel.userType) {
            case 0:
                titleSkill.setText(R.string.performance_capacity);
                titleEfficiency.setText(R.string.project_degree);
                titleAttitude.setText(R.string.payment_speed);
                break;
            case 1:
                titleSkill.setText(R.string.enterprise_credit);
                // Type 1 has a single score, so only the first row stays visible.
                efficiencyContainer.setVisibility(View.GONE);
                attitudeContainer.setVisibility(View.GONE);
                break;
            case 2:
                // Signed-in user types 0 and 1 get the contractor titles, and any other type gets
                // the same titles as case 0.
                int userType = AppManager.shared.getUserModel().user.type;
                boolean isContractor = userType == 0 || userType == 1;
                titleSkill.setText(isContractor ? R.string.program_manage : R.string.performance_capacity);
                titleEfficiency.setText(isContractor ? R.string.service_attitude : R.string.project_degree);
                titleAttitude.setText(isContractor ? R.string.project_quality : R.string.payment_speed);
                break;
        }

        // The screen title is built from a format string filled with the evaluated name.
        titleBar.setTitle(getString(R.string.evaluation_title, evaluationModel.name));

        // RatingBar calls this listener for programmatic setRating too, with fromUser false, which
        // is how the server scores applied in setDetail get their labels.
        skillRba.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                skillValue.setText(values[(int) rating - 1]);
            }
        });

        efficiencyRba.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                efficiencyValue.setText(values[(int) rating - 1]);
            }
        });

        attitudeRba.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                attitudeValue.setText(values[(int) rating - 1]);
            }
        });

        // Runs after the listeners are attached, so the ratings set from the response update the
        // value labels.
        getDetail();
    }


    private void getDetail() {
        showCustomDialog();

        // Fetches by commentId on the IO scheduler and delivers on the main thread. The loading
        // dialog is closed in both outcomes, and on error only a toast is shown.
        RetrofitClient.getNetworkService().getEvaluationDetail(
                evaluationModel.commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<EvaluationDetailModel>() {
                    @Override
                    public void accept(EvaluationDetailModel detailModel, String msg) {
                        dismissCustomDialog();
                        setDetail(detailModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(EvaluationDetailActivity.this, throwable);
                    }
                });
    }


    private void setDetail(EvaluationDetailModel detailModel) {
        // The score object read here must match the titles chosen in onCreate for the same
        // userType. Each case uses a different field of the detail model: company, labor,
        // contractors or user score.
        switch (evaluationModel.userType) {
            case 0:
                EvaluationScoreModel laborComScore = detailModel.commentCompanyScore;
                skillRba.setRating(laborComScore.carry);
                efficiencyRba.setRating(laborComScore.coordinate);
                attitudeRba.setRating(laborComScore.paymentSpeed);
                break;
            case 1:
                // Sets the same title as onCreate did for this type.
                titleSkill.setText(R.string.enterprise_credit);
                skillRba.setRating(detailModel.commentLaborScore.credit);
                break;
            case 2:
                int userType = AppManager.shared.getUserModel().user.type;
                boolean isContractor = userType == 0 || userType == 1;

                EvaluationScoreModel contractorsScore = detailModel.commentContractorsScore;
                // Uses the same contractor test as onCreate so that each rating lands under its
                // matching title. For a contractor, for example, projectManage fills the first
                // row.
                skillRba.setRating(isContractor ? contractorsScore.projectManage : contractorsScore.carry);
                efficiencyRba.setRating(isContractor ? contractorsScore.services : contractorsScore.coordinate);
                attitudeRba.setRating(isContractor ? contractorsScore.quality : contractorsScore.paymentSpeed);
                break;
            case 3:
                EvaluationScoreModel scoreModel = detailModel.commentUserScore;
                skillRba.setRating(scoreModel.skill);
                efficiencyRba.setRating(scoreModel.workEfficiency);
                attitudeRba.setRating(scoreModel.workingAttitude);
                break;
        }

        impressionInput.setText(detailModel.comment.impression);
        remarkInput.setText(detailModel.comment.remark);

        // The comment code selects one radio button: 0 is praise, 1 is assessment and 2 is bad
        // review. Any other value leaves all three unchecked.
        praiseBtn.setChecked(detailModel.comment.comment == 0);
        assessmentBtn.setChecked(detailModel.comment.comment == 1);
        badReviewBtn.setChecked(detailModel.comment.comment == 2);
    }
}
