package com.selvetra.ixreto.model;

import java.util.ArrayList;

/**
 * One page of a paged list from the server: the entries and whether this is the last page.
 */
public class Page<T> {
    /**
     * Starts empty, so a reply without content gives an empty list, not null.
     */
    public ArrayList<T> content = new ArrayList<>();
    /**
     * true means no further page should be requested.
     */
    public boolean last;
}
