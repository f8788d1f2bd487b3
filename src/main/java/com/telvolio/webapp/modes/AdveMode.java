/*
 * Serializable launch-ad payload. Its fields have no setters, so they are set only by code that
 * writes fields directly, such as a JSON mapper.
 */
package com.telvolio.webapp.modes;

import java.io.Serializable;

// 启动广告
public class AdveMode implements Serializable {
    private static final long serialVersionUID = 1L;
    private Datas datas;

    public Datas getDatas() {
        return datas;
    }

    public static class Datas implements Serializable {
        private static final long serialVersionUID = 1L;
        private String ad_url;// 点击打开的地址
        /**
         * Boxed, so this is null when the value is absent.
         */
        private Long ad_delay_time;// 显示时长 ms
        private String ad_image;

        public String getAd_url() {
            return ad_url;
        }

        public Long getAd_delay_time() {
            return ad_delay_time;
        }

        public String getAd_image() {
            return ad_image;
        }
    }
}
