/*
 * Pairs a file name with its network address for a download.
 */
package com.selvetra.ixreto.model;

public class DownloadModel {
    public String title = ""; //文件名
    public String url = "";   //网络地址
}
