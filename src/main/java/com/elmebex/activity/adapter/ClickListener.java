/*
 * Callback through which an adapter reports a device the user deleted.
 */
package com.elmebex.activity.adapter;

import com.elmebex.bean.Devices;

public interface ClickListener {
    void delete(Devices itemDevices);
}
