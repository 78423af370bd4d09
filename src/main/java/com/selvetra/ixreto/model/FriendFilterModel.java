/*
 * Adds an integer minimum and maximum bound to a StatusModel filter option.
 */
package com.selvetra.ixreto.model;

public class FriendFilterModel extends StatusModel {
    public int maxValue;
    public int minValue;
}
