/*
 * A BaseStatus that also exposes a list of child BaseStatus items.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public abstract class BaseStatusGroup<T extends BaseStatus> extends BaseStatus {

    public abstract ArrayList<T> getChildList();
}
