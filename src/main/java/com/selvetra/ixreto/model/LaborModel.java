/*
 * Plain data holder for a labor company listing: location, name, counts, scores and flags. It has
 * no defaults beyond Java's zero, false and null.
 */
package com.selvetra.ixreto.model;

public class LaborModel {
    public int appraise;
    public int biddings;
    public String city;
    public String companyAttachments;
    public int contractorsCount;
    public String county; //南山区
    public String fullName;
    public String id;
    public boolean isRecommend;
    public boolean isSticky; //是否推荐
    public String picture;
    public double praise; //得分
    public String province; //广东省
    public double registerCaptial;
    public String serviceScope;
    public int volume;
}
