package com.selvetra.ixreto.model;

/**
 * Patrol counters shown on the home screen.
 */
public class InspectionNumModel {
    public int add = 0; //待处理新增
    public int isTrue; //是否有漏报和错报 0.false 1.true
    public int num1; //漏报数量 总数
    public int num2; //错报数量 处理中
}
