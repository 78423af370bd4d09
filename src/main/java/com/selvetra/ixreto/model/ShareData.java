/*
 * Share content (title, text, url, images), each starting empty so none is null on a fresh object.
 */
package com.selvetra.ixreto.model;

public class ShareData {

    public String title;
    public String text;
    public String url;
    public String images;

    public ShareData() {
        title = "";
        text = "";
        url = "";
        images = "";
    }
}
