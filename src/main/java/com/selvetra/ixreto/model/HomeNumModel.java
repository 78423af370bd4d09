/*
 * Carries a feedback count and patrol counts. The patrol counts stay null until set.
 */
package com.selvetra.ixreto.model;

public class HomeNumModel {
    public int feedback = 0;
    public InspectionNumModel patrol = null;
}
