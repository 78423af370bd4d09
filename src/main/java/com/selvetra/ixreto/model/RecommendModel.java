package com.selvetra.ixreto.model;

import java.util.ArrayList;

/**
 * The list of people this user recommended, as the server pages it.
 */
public class RecommendModel {
    /**
     * Starts empty, so a reply without content gives an empty list, not null.
     */
    public ArrayList<RecommendContentModel> content = new ArrayList<>();
}
