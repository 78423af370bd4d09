/*
 * Worker filter options holding a skill list that starts empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class WorkerFilterModel {

    public ArrayList<StatusModel> skillList = new ArrayList<>();

}
