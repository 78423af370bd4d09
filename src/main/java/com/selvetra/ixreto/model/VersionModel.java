package com.selvetra.ixreto.model;

/**
 * All strings start empty, no starts at 0, and forceUpdate starts false. fileSize is a string
 * measured in M.
 */
public class VersionModel {

    public String versionNo;//更新版本
    public int no;//更新记录id
    public String fileSize;//文件大小，单位是M
    public String content;//更新说明
    public String downloadUrl;//安装包下载连接
    public boolean forceUpdate; //强制更新 true 是 false 否
    public String forceUpdateContent;

    public VersionModel() {
        versionNo = "";
        no = 0;
        fileSize = "";
        content = "";
        downloadUrl = "";
        forceUpdate = false;
        forceUpdateContent = "";
    }
}
