/*
 * Holds fund totals (paid, wartCheck and wartPay counts) plus a per-project expense list. The
 * outer class is not itself Parcelable. Only its nested ExpenseModel entries are, so those entries
 * can be passed individually between Android components.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FundStatisticsModel {
    /**
     * Starts null, so callers must set it before iterating.
     */
    public ArrayList<ExpenseModel> expenses;
    public int paid;
    public int wartCheck;
    public int wartPay;


    /**
     * One project's wage figure and waitCheck count. It is written to and read from a parcel in
     * the order projectId, projectName, wage, waitCheck.
     */
    public static class ExpenseModel implements Parcelable {
        public String projectId;
        public String projectName;
        public double wage;
        public int  waitCheck;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(projectId);
            dest.writeString(projectName);
            dest.writeDouble(wage);
            dest.writeInt(waitCheck);
        }

        public ExpenseModel() {
        }

        /**
         * Reads a double then an int after the two strings, matching the writes. Changing either
         * type on only one side corrupts the value.
         */
        protected ExpenseModel(Parcel in) {
           projectId = in.readString();
           projectName = in.readString();
           wage = in.readDouble();
           waitCheck = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this static field to recreate ExpenseModel entries from a parcel.
         */
        public static final Creator<ExpenseModel> CREATOR = new Creator<ExpenseModel>() {
            @Override
            public ExpenseModel createFromParcel(Parcel in) {
                return new ExpenseModel(in);
            }

            @Override
            public ExpenseModel[] newArray(int size) {
                return new ExpenseModel[size];
            }
        };
    }
}
