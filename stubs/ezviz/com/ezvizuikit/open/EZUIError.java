// Plain stand-in for the EZVIZ player SDK (a device/cloud service, not rebuilt): lets the app's code run.
package com.ezvizuikit.open;

public class EZUIError {
    private final String errorString;

    public EZUIError(String errorString) {
        this.errorString = errorString;
    }

    @Override
    public String toString() {
        return errorString;
    }
}
