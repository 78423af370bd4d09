/*
 * Holds the second reset token, starting empty rather than null.
 */
package com.selvetra.ixreto.model;

public class ResetPwd2Model {
    public String resetToken2;

    public ResetPwd2Model() {
        resetToken2 = "";
    }
}
