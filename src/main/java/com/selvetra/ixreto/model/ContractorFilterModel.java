/*
 * Contractor filter options made of profession StatusModel entries and service-range
 * FriendFilterModel entries, both starting empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class ContractorFilterModel {

    // 专业列表
    public ArrayList<StatusModel> projectTypeList = new ArrayList<>();

    // 服务范围列表
    public ArrayList<FriendFilterModel> rangeTypeList = new ArrayList<>();
}
