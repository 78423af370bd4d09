package com.selvetra.ixreto.model;

/**
 * Base of every entry a status filter list shows: a selection flag and the name to display.
 */
public abstract class BaseStatus {

    /**
     * StatusModel does not parcel this flag, so the selection is lost when an item passes through
     * an Intent.
     */
    public boolean isSelected;

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public abstract String getItemName();
}
