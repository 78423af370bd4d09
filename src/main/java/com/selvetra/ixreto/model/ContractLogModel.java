/*
 * One operation log entry for a contract, tied to it by contractId and biddingsId.
 */
package com.selvetra.ixreto.model;

/**
 * 描述：合同操作日志
 */

public class ContractLogModel {

    public String biddingsId;

    public String contractId;

    public long createTime;

    public String id;

    public String roleName;

    public int status;

    public String summary;

    public long updateTime;
}
