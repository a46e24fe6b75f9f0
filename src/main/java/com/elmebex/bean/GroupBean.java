package com.elmebex.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson copy of a TlcsGetDeviceWithChnResponse tree node; the keys are those Gson writes for the
 * generated message's fields.
 */
public class GroupBean {
    @SerializedName("groupType_")
    private int groupType;
    @SerializedName("text_")
    private String text;
    @SerializedName("deviceName_")
    private String deviceName;
    @SerializedName("deviceId_")
    private String deviceId;
    @SerializedName("iconCls_")
    private String iconCls;
    @SerializedName("children_")
    private List<GroupBean> children;

    public int getGroupType() {
        return groupType;
    }

    public List<GroupBean> getChildren() {
        return children;
    }
}
