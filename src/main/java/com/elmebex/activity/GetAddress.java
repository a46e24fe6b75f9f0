/*
 * Turns a device location into a readable address through an asynchronous HTTP reverse-geocoding
 * request and broadcasts the outcome on the default EventBus. getAddressLoc builds the URL from a
 * base host that can be changed in preferences plus the raw location string, enqueues the call on
 * the shared OkHttp client, and the callback parses the JSON reply with Gson. Successful lookups
 * are cached per device in Const.mapAddress before being posted. Whatever is posted goes out
 * through sendPush as an ADDRESS event tagged with the device id.
 */
package com.elmebex.activity;

import com.google.gson.Gson;
import com.elmebex.bean.AddressBaidu;
import com.elmebex.bean.MessageEvent;
import com.elmebex.common.WjApplication;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class GetAddress {
    OkHttpClient client = new OkHttpClient();
    Gson gson;

    public GetAddress() {
        gson = new Gson();
    }

    public void getAddressLoc(final String deviceId, String loc) {
        // When no "geocoderUrl" preference is stored the built-in base host is used; loc is
        // appended verbatim as the location query parameter.
        String baiduStr = PreferencesUtils.getString(WjApplication.getInstance(), "geocoderUrl", "http://api.map.baidu.com") + "/reverse_geocoding/v3/?ak=YOUR_BAIDU_AK&extensions_poi=1&coordtype=wgs84ll&radius=500&output=json&&location=";
        baiduStr += loc;

        Request request = new Request.Builder().get().
                url(baiduStr).
                build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the exception message travels in the address slot of the
                // event.
                sendPush(e.getMessage(), deviceId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String str = response.body().string();
                    // Bodies of 20 characters or fewer are dropped and nothing is posted; a
                    // non-zero status posts an empty string instead.
                    if (str != null && str.length() > 20) {
                        AddressBaidu address = gson.fromJson(str, AddressBaidu.class);
                        if (address.getStatus() == 0) {
                            String ad = address.getResult().getFormatted_address();
                            // The stored address is the formatted address with the semantic
                            // description appended directly, with no separator.
                            ad += address.getResult().getSematic_description();
                            Const.mapAddress.put(deviceId, ad);
                            sendPush(ad, deviceId);
                        } else {
                            sendPush("", deviceId);
                        }
                    }
                } catch (Exception e) {
                    // Read or parse errors are only printed, so no event is posted for them.
                    e.printStackTrace();
                }
            }
        });
    }

    public void sendPush(String str, String deviceId) {
        // When called from the callbacks above this runs on an OkHttp worker thread; each
        // subscriber's thread mode decides where the event is delivered.
        EventBus.getDefault().post(new MessageEvent(str, deviceId, Const.ADDRESS));
    }
}
