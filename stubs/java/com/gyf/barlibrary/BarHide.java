// Working replacement, written from the app's calls, of ImmersionBar's BarHide: which bar to hide.
package com.gyf.barlibrary;

public enum BarHide {
    FLAG_HIDE_STATUS_BAR
}
