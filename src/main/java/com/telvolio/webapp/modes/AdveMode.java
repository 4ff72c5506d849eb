package com.telvolio.webapp.modes;

import java.io.Serializable;

/**
 * The server's ad answer (api_adve). Kept as a serialized string under "advObject" so the splash
 * can show the cached ad on the next start.
 */
public class AdveMode implements Serializable {
    /**
     * Fixed, so a cached string from an earlier run still deserializes; a changed field set may
     * leave the cached ad unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String code;
    private String msg;
    private Datas datas;

    public String getCode() {
        return code;
    }

    public Datas getDatas() {
        return datas;
    }

    @Override
    public String toString() {
        return "AdveMode{code=" + code + ", msg=" + msg + ", datas=" + datas + "}";
    }

    /**
     * Must be Serializable too, since datas is written along with the parent.
     */
    public static class Datas implements Serializable {
        private static final long serialVersionUID = 1L;

        // picture address, link opened on a click, display time in milliseconds
        private String ad_pic;
        private String ad_url;
        /**
         * A missing value reads as 0.
         */
        private long ad_delay_time;

        public String getAd_pic() {
            return ad_pic;
        }

        public String getAd_url() {
            return ad_url;
        }

        public long getAd_delay_time() {
            return ad_delay_time;
        }

        public void setAd_delay_time(long ad_delay_time) {
            this.ad_delay_time = ad_delay_time;
        }

        @Override
        public String toString() {
            return "{ad_pic=" + ad_pic + ", ad_url=" + ad_url + ", ad_delay_time=" + ad_delay_time + "}";
        }
    }
}
