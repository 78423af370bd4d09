package com.selvetra.ixreto.model;

/**
 * Totals start at -1, which marks "not loaded yet" as distinct from a real zero amount.
 */
public class ExpensesStaModel {
    public double amount = -1; //应支付/未放款
    public double amountMonth = -1; //本月应支付/未放款
    public double actualSalary = -1; // 实付金额
    public double actualSalaryMonth = -1; //本月实付金额
}
