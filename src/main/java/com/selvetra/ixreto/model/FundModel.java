package com.selvetra.ixreto.model;

/**
 * Fund list row.
 */
public class FundModel {
    public String biddingsId;
    public String biddingsName;
    public String expenseId;
    public String expenseName;
    public String projectId;
    public String projectName;

    public double amount;
    /**
     * The meaning of each code is given in the comment above; -1 marks a returned item.
     */
    public int status; //0: 草稿  1: 已发送*发回待补充  2: 已上传*AcWord  3: 审核中（总包）  4: 审核中（代发）  5: 已完成*审核通过 -1: 退回
    /**
     * Action codes, not a state: 200 and 300 sit apart from 0 and 1.
     */
    public int type; //0: 保存 1: 确认发送 200: 查看详情 300: 查看审核过程


}
