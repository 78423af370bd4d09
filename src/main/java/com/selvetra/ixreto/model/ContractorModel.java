/*
 * Plain data holder for a contractor listing, with location, names, picture, service scope,
 * recommend and sticky flags, several counts and a double praise value.
 */
package com.selvetra.ixreto.model;

public class ContractorModel {

    public int appraise;
    public int biddings;
    public String city;
    public String county;
    public int friendCount;
    public String id;
    public boolean isRecommend;
    public boolean isSticky;
    public String picture;
    public double praise;
    public String province;
    public String realName;
    public String serviceScope;
    public String teamName;
    public int volume;
}
