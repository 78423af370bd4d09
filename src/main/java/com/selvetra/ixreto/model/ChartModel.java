/*
 * Abstract chart item holding a name and an int value, and newInstance produces another
 * ChartModel.
 */
package com.selvetra.ixreto.model;

public abstract class ChartModel {

    public abstract void setItemName(String name);

    public abstract String getItemName();

    public abstract void setItemValue(int value);

    public abstract int getItemValue();

    public abstract ChartModel newInstance();
}
