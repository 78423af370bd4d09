/*
 * Clerk summary holding pending and completed counts plus a project list that starts empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class ClerkModel {

    /**
     * 待处理文员
     */
    public int pendings;

    /**
     * 处理完成文员
     */
    public int total;

    /**
     * 项目列表
     */
    public ArrayList<ClerkProjectModel> projects = new ArrayList<>();
}
