/*
 * Upload settings whose token url and nav id start empty and whose clipping value starts at 0.
 */
package com.selvetra.ixreto.model;

public class UploadModel {

    public String tokenUrl;
    public String navId;
    public int clipping;

    public UploadModel() {
        tokenUrl = "";
        navId = "";
        clipping = 0;
    }
}
