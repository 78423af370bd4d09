/*
 * Project list entry; getItemName overrides the BaseStatus item name, so an item built from it
 * shows the project name.
 */
package com.selvetra.ixreto.model;

public class ProjectZbfModel extends BaseStatus{

    public long createTime;
    public String id;
    public String name;
    public int status;//0-招标中  1-投标中  2-已授予  3-完成  4-关闭  5-流标
    public String filialeName = "";
    public String projectManagerName = "";
    public int bidCount;

    @Override
    public String getItemName() {
        return name;
    }
}
