// Plain stand-in for the EZVIZ player SDK (a device/cloud service, not rebuilt): lets the app's code run.
package com.videogo.openapi;

public class EZConstants {

    public enum EZPTZAction {
        EZPTZActionSTART, EZPTZActionSTOP
    }

    /**
     * 云台命令，取值即开放平台云台接口的 direction 参数
     */
    public enum EZPTZCommand {
        EZPTZCommandUp(0),
        EZPTZCommandDown(1),
        EZPTZCommandLeft(2),
        EZPTZCommandRight(3),
        EZPTZCommandZoomIn(8),
        EZPTZCommandZoomOut(9);

        private final int command;

        EZPTZCommand(int command) {
            this.command = command;
        }

        public int getCommand() {
            return command;
        }
    }
}
