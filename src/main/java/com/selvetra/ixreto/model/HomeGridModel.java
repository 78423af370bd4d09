package com.selvetra.ixreto.model;

import org.litepal.crud.DataSupport;

/**
 * One app tile of the home grid, read from the preset JSON and kept per user in the database.
 * pid names the app; index is its place in the grid; show says whether it is on the home grid.
 */
public class HomeGridModel extends DataSupport {
    /**
     * LitePal stores each field as a column of the same name.
     */
    private int pid;
    private int type;
    /**
     * Position in the grid; tiles are ordered by this, not by row order.
     */
    private int index;
    private String name;
    private String bgColor;
    private boolean onlyLogin;
    private String icon;
    private boolean show;
    /**
     * Set per login, so each user keeps a separate grid.
     */
    private String userId;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isOnlyLogin() {
        return onlyLogin;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
