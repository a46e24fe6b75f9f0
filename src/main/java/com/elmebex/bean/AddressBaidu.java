/*
 * Holds a status code and a nested ResultBean with formatted_address and sematic_description. The
 * fields have getters only, so the class itself never sets them.
 */
package com.elmebex.bean;

/**
 * Reply of Baidu's reverse geocoder v3 (output=json).
 */
public class AddressBaidu {
    private int status;
    private ResultBean result;

    public int getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String formatted_address;
        private String sematic_description;

        public String getFormatted_address() {
            return formatted_address;
        }

        public String getSematic_description() {
            return sematic_description;
        }
    }
}
