/*
 * Filter options for a program list: company choices and status choices, both starting empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class ProgramCbrFilterModel {

    public ArrayList<ZbfFilterModel> companys = new ArrayList<>();
    public ArrayList<StatusModel> status = new ArrayList<>();
}
