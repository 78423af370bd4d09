/*
 * Carries password-reset state (token, user id, target page and user type) between Android
 * components as a Parcelable. The two strings start empty. writeToParcel and the Parcel
 * constructor move the two strings and two ints in the same fixed order, and CREATOR calls that
 * constructor.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ResetPwd1Model implements Parcelable {

    public String resetToken;
    public String userId;
    public int toPage; //1:输入手机号页面 2:输入短信验证码页面
    public int userType;

    /**
     * toPage and userType are left at 0 here, a value that is not one of the two pages listed for
     * toPage.
     */
    public ResetPwd1Model() {
        resetToken = "";
        userId = "";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resetToken);
        dest.writeString(this.userId);
        dest.writeInt(this.toPage);
        dest.writeInt(this.userType);
    }

    protected ResetPwd1Model(Parcel in) {
        this.resetToken = in.readString();
        this.userId = in.readString();
        this.toPage = in.readInt();
        this.userType = in.readInt();
    }

    public static final Creator<ResetPwd1Model> CREATOR = new Creator<ResetPwd1Model>() {
        @Override
        public ResetPwd1Model createFromParcel(Parcel source) {
            return new ResetPwd1Model(source);
        }

        @Override
        public ResetPwd1Model[] newArray(int size) {
            return new ResetPwd1Model[size];
        }
    };
}
