package com.selvetra.ixreto.model;

/**
 * One step in an expense's progress history.
 */
public class ExpensesProgressModel {
    public String comment = ""; //评论
    public String createor = ""; //创建人
    public String expensesId = ""; //费用ID
    public String id;
    /**
     * Uses the same codes as payroll state, 1 to 4.
     */
    public int status; //状态 对应工资状态：1.未发放 2.发放中 3.已发放 4.发放异常
    public int userType; //1.服务商 2.劳务公司 3.公司
    public long createTime; //创建时间
    public long updateTime; //跟新时间
    /**
     * comment : 评论
     * createor : 创建人
     * expensesId : 费用ID
     * id : ID
     * status : 状态 对应工资状态：1.未发放 2.发放中 3.已发放 4.发放异常
     * userType : 1.服务商 2.劳务公司 3.公司
     * createTime : 创建时间
     * updateTime : 跟新时间
     */

}
