/*
 * Contract filter options made of contractor and status StatusModel lists plus company entries,
 * each starting as an empty list.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class ContractZygsFilterModel {
    // 承包商（老板）
    public ArrayList<StatusModel> contractors = new ArrayList<>();

    // 合同状态
    public ArrayList<StatusModel> status = new ArrayList<>();

    // 所属服务商
    public ArrayList<ZbfFilterModel> companys = new ArrayList<>();

}
