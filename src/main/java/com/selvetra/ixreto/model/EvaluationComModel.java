package com.selvetra.ixreto.model;

/**
 * One review entry. The Javadoc below maps each field to its meaning.
 */
public class EvaluationComModel {

    public String biddingsId;
    public int comment;
    public String commenter;
    public long createTime;
    public String createor;
    public String id;
    public String impression;
    public String remark;
    public String scoreId;
    public int type;
    public long updateTime;



    /**
     * biddingsId : 标段Id
     * comment : 好评度
     * createTime : 创建时间
     * createor : 点评人
     * id : ID
     * impression : 印象
     * remark : 备注
     * scoreId : 评分表Id
     * type : 点评类型
     * updateTime : 更新时间
     */
}
