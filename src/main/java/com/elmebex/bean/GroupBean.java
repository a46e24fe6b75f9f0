package com.elmebex.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson copy of a TlcsGetDeviceWithChnResponse tree node: read from the keys Gson writes for the
 * generated message's fields, written with plain keys for the tree page.
 */
public class GroupBean {
    @SerializedName(value = "groupType", alternate = "groupType_")
    private int groupType;
    @SerializedName(value = "text", alternate = "text_")
    private String text;
    @SerializedName(value = "children", alternate = "children_")
    private List<GroupBean> children;

    public int getGroupType() {
        return groupType;
    }

    public List<GroupBean> getChildren() {
        return children;
    }
}
