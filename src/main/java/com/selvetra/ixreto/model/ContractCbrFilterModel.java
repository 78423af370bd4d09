/*
 * Filter options for contracts, made of company entries plus status and labor StatusModel lists,
 * each starting empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class ContractCbrFilterModel {
    // 公司筛选
    public ArrayList<ZbfFilterModel> companys = new ArrayList<>();

    // 合同状态
    public ArrayList<StatusModel> status = new ArrayList<>();

    // 所属劳务班组
    public ArrayList<StatusModel> labors = new ArrayList<>();
}
