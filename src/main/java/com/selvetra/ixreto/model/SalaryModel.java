/*
 * Salary line for one person; realName starts empty while the numbers start at zero.
 */
package com.selvetra.ixreto.model;

public class SalaryModel {

    public double actualSalary;
    public int days;
    public String realName;
    public double salary;

    public SalaryModel() {
        realName = "";
    }
}
