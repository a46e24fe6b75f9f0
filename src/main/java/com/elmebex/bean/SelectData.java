package com.elmebex.bean;

/**
 * One numbered button of GridViewAdapter: flag -1 disabled, 0 normal, 1 selected.
 */
public class SelectData {
    public int index;
    public int flag;
}
