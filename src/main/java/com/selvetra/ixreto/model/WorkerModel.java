/*
 * Plain data holder for one worker, with public mutable fields for identity, profile, address and
 * birthplace split into province, city and county, status, skill and a nested count model.
 */
package com.selvetra.ixreto.model;

public class WorkerModel {
    public String id;
    public String name;
    public String picture;
    public int gender;
    public String edu;
    public int age;
    public String addressProvince;
    public String addressCity;
    public String addressCounty;
    public String birthplaceProvince;
    public String birthplaceCity;
    public String birthplaceCounty;
    public int status;
    public String skillName;
    public WorkCountModel workerCount;

}
