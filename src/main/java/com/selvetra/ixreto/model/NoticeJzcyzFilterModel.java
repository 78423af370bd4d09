/*
 * Notice filter options where projects and creators are both StatusModel lists, starting empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class NoticeJzcyzFilterModel {

    public ArrayList<StatusModel> projects = new ArrayList<>();
    public ArrayList<StatusModel> creator = new ArrayList<>();
}
