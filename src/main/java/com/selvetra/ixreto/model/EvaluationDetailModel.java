/*
 * Groups one comment record with four score records (company, contractors, labor and user) into a
 * single evaluation detail. All five fields are plain references with no defaults, so each stays
 * null until filled.
 */
package com.selvetra.ixreto.model;

public class EvaluationDetailModel {
    public EvaluationComModel comment;
    public EvaluationScoreModel commentCompanyScore;
    public EvaluationScoreModel commentContractorsScore;
    public EvaluationScoreModel commentLaborScore;
    /**
     * According to the shape shown below, the user score also carries projectManage, services,
     * skill and workEfficiency. On the other three score objects those int fields keep their
     * default 0 unless the data supplies them.
     */
    public EvaluationScoreModel commentUserScore;


    /**
     * comment : {"biddingsId":"标段Id","comment":"好评度","createTime":"创建时间","createor":"点评人","id":"ID","impression":"印象","remark":"备注","scoreId":"评分表Id","type":"点评类型","updateTime":"更新时间"}
     * commentCompanyScore : {"id":"ID","workingAttitude":"工作态度","paymentSpeed":"支付速度","credit":"信誉","quality":"项目质量","carry":"搬运","coordinate":"协作配合","userId":"点评用户","createTime":"创建时间","updateTime":"跟新时间"}
     * commentContractorsScore : {"id":"ID","workingAttitude":"工作态度","paymentSpeed":"支付速度","credit":"信誉","quality":"项目质量","carry":"搬运","coordinate":"协作配合","userId":"点评用户","createTime":"创建时间","updateTime":"跟新时间"}
     * commentLaborScore : {"id":"ID","workingAttitude":"工作态度","paymentSpeed":"支付速度","credit":"信誉","quality":"项目质量","carry":"搬运","coordinate":"协作配合","userId":"点评用户","createTime":"创建时间","updateTime":"跟新时间"}
     * commentUserScore : {"id":"ID","workingAttitude":"工作态度","paymentSpeed":"支付速度","credit":"信誉","quality":"项目质量","carry":"搬运","coordinate":"协作配合","userId":"点评用户","createTime":"创建时间","projectManage":"项目管理","services":"服务","skill":"技能","workEfficiency":"工作效率","updateTime":"跟新时间"}
     */


}
