/*
 * Holds status and biddings filter options. Both lists start empty, so neither is null.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class EvaluationJzcyzFilterModel {
    public ArrayList<StatusModel> status = new ArrayList<>();
    public ArrayList<StatusModel> biddings = new ArrayList<>();
}
