/*
 * Recommendation code with its recommend list; the code starts empty, while recommendList stays
 * null until set.
 */
package com.selvetra.ixreto.model;

public class RecommendCodeModel {

    public String recommendCode;
    public RecommendModel recommendList;

    public RecommendCodeModel() {
        recommendCode = "";
    }
}
