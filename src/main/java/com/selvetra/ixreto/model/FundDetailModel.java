/*
 * Bundles an expense, a Page of salary records and progress entries. Only the progress list starts
 * non-null.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class FundDetailModel {
    public ExpensesModel expenses;
    public Page<SalaryModel> expensesList;
    public ArrayList<ExpensesProgressModel> expensesProgressList = new ArrayList<>();

}
