/*
 * Wraps a single token string in data, which starts empty rather than null.
 */
package com.selvetra.ixreto.model;

public class QiniuTokenModel {

    public String data;

    public QiniuTokenModel() {

        data = "";
    }
}
