package com.telvolio.webapp.modes;

/**
 * The server's update answer (api_updata). On ERROR_CODE the app shows msg with the notice in
 * datas and exits; otherwise a v_no above the installed version code offers the package at path.
 */
public class UpdateMode {
    /**
     * Compared as a string, not a number.
     */
    public static final String ERROR_CODE = "400";

    private String code;
    private String msg;
    private Datas datas;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Datas getDatas() {
        return datas;
    }

    public static class Datas {
        /**
         * A missing v_no reads as 0, never above an installed version code, so no update is
         * offered.
         */
        private int v_no;
        private String path;
        // "1" makes the prompt impossible to dismiss
        private String force;
        private String title;
        private String site;
        private String sign;

        public int getV_no() {
            return v_no;
        }

        public String getPath() {
            return path;
        }

        public String getForce() {
            return force;
        }

        public String getTitle() {
            return title;
        }

        public String getSite() {
            return site;
        }

        public String getSign() {
            return sign;
        }
    }
}
