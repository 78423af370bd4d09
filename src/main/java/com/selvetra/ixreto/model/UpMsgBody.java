/*
 * Paging request body that defaults to the first page (0) with 10 items per page.
 */
package com.selvetra.ixreto.model;

public class UpMsgBody {
    public int page;
    public int size;

    public UpMsgBody() {
        page = 0;
        size = 10;
    }
}
