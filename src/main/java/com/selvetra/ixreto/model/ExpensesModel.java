package com.selvetra.ixreto.model;

/**
 * Expense record. The string fields default to "" so they can be shown before any data arrives.
 */
public class ExpensesModel {
    public String biddingsId = ""; //标段ID
    public String createor = ""; //创建人
    public String expectTime = ""; //预发薪日期
    public String id = ""; //ID
    public String name = ""; //费用名称
    public String projectId = ""; //项目ID
    public String verifyFileUrl = ""; //凭证地址

    public double amount; //薪资
    /**
     * Rate applied to a base: amount = base × rate, e.g. base 5000 × rate 0.08 = 400.
     */
    public double endowmentInsuranceRate; //养老保险 缴纳基数*缴纳比率 = 缴纳金额
    public double medicalInsuranceRate; //医疗保险 缴纳基数*缴纳比率 = 缴纳金额
    public double reserveFundsRate; //公积金 缴纳基数*缴纳比率 = 缴纳金额
    public double unemployedInsuranceRate; //失业保险 缴纳基数*缴纳比率 = 缴纳金额
    public int status; //费用状态（和企业资金变化表一致）
    /**
     * Decides which fields apply. For 3 (social insurance), the base and rate fields carry the
     * values.
     */
    public int nature; //费用性质 1.应发工资 2.已发工资 3.社保 [缴纳基数,缴纳比率]
    /**
     * Unlike socialFundsBase, this base is an int, so fractional values cannot be held here.
     */
    public int reserveFundsBase; //住房公积金 缴纳基数*缴纳比例
    public int sendType; //汇款方式 1.代发 2.托管
    public int type; //费用类型
    public double socialFundsBase; //社保 1.个人社保 2.企业社保 缴纳基数*缴纳比率  = 缴纳金额 4.已缴纳
    public long createTime; //创建时间
    public long updateTime; //跟新时间



    /**
     * biddingsId : 标段ID
     * createor : 创建人
     * expectTime : 预发薪日期
     * id : ID
     * name : 费用名称
     * projectId : 项目ID
     * verifyFileUrl : 凭证地址
     * amount : 薪资
     * endowmentInsuranceRate : 养老保险 缴纳基数*缴纳比率 = 缴纳金额
     * medicalInsuranceRate : 医疗保险 缴纳基数*缴纳比率 = 缴纳金额
     * reserveFundsRate : 公积金 缴纳基数*缴纳比率 = 缴纳金额
     * unemployedInsuranceRate : 失业保险 缴纳基数*缴纳比率 = 缴纳金额
     * status : 费用状态（和企业资金变化表一致）
     * nature : 费用性质 1.应发工资 2.已发工资 3.社保 [缴纳基数,缴纳比率]
     * reserveFundsBase : 住房公积金 缴纳基数*缴纳比例
     * sendType : 汇款方式 1.代发 2.托管
     * type : 费用类型
     * socialFundsBase : 社保 1.个人社保 2.企业社保 缴纳基数*缴纳比率  = 缴纳金额 4.已缴纳
     * createTime : 创建时间
     * updateTime : 跟新时间
     */


}
