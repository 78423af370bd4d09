/*
 * Bundles a contract with its signing record, attachments and logs. The lists start empty and the
 * nested objects start null.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

/**
 * 描述：劳务合同详情
 */

public class ContractDetailModel {

    public int signflag;

    public ContractSignModel contractSign;

    public int userTypeflag;

    public String contractor;

    public ContractModel contract;

    public ArrayList<FileModel> attachments = new ArrayList<>();

    public ArrayList<ContractLogModel> logs = new ArrayList<>();
}
