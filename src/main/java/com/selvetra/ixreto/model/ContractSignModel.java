/*
 * Signing record for one contract, linked by contractId, with status, type and timestamps.
 */
package com.selvetra.ixreto.model;

/**
 * 描述：合同签署信息
 */

public class ContractSignModel {

    public String contractId;

    public String contracter;

    public long createTime;

    public String id;

    public int status;

    public int type;

    public long updateTime;
}
