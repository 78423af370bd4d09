/*
 * Filter option whose displayed item name is simpleName, empty by default.
 */
package com.selvetra.ixreto.model;

public class ZbfFilterModel extends BaseStatus {
    public String id = "";
    public String simpleName = "";

    @Override
    public String getItemName() {
        return simpleName;
    }
}
