/*
 * All four DataBean fields are strings, so comparing status as a version code needs parsing first.
 * code is the only numeric field.
 */
package com.elmebex.bean;

/**
 * Reply of the update server's VersionList; data.status is the newest version code.
 */
public class Update {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static nested, so it exists without an Update instance.
     */
    public static class DataBean {
        private String status;
        private String wxName;
        private String wxID;
        private String number;

        public String getStatus() {
            return status;
        }

        public String getWxName() {
            return wxName;
        }

        public String getWxID() {
            return wxID;
        }

        public String getNumber() {
            return number;
        }
    }
}
