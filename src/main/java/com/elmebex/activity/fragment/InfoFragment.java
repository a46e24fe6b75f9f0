/*
 * Shows the attributes of one device. When the view is created, it registers with EventBus and
 * sends a request packet for the device id. When a MessageEvent with code 203 arrives on the main
 * thread, it parses a DevicesAttributeResponse and lists the first device's fields as
 * label-plus-value lines. Registering in onCreateView is paired with unregistering in
 * onDestroyView, so each view lifetime has exactly one subscription.
 */
package com.elmebex.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.elmebex.R;
import com.elmebex.bean.MessageEvent;
import com.elmebex.common.BaseFragment;
import com.elmebex.service.HeadProtoBuf;
import com.elmebex.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tlcsprotobuf.TlcsProtobuf;

public class InfoFragment extends BaseFragment {

    @BindView(R.id.mListInfo)
    ListView mListInfo;
    String deviceId;

    public static InfoFragment newInstance(String deviceId) {
        InfoFragment instance = new InfoFragment();
        instance.deviceId = deviceId;
        // Kept in the arguments too, which a fragment rebuilt after rotation or a restore gets back.
        Bundle arguments = new Bundle();
        arguments.putString("deviceId", deviceId);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_info, container, false);
        ButterKnife.bind(this, mView);
        // Reading the id from the arguments restores it after the fragment is recreated;
        // getArguments is null if the fragment was made without newInstance.
        deviceId = getArguments().getString("deviceId");
        // Registering before the request goes out means a reply posted right away still finds this
        // subscriber.
        EventBus.getDefault().register(this);
        requestDeviceInfo();
        return mView;
    }

    /**
     * The packet is a header followed by a body. The body is the encoded request holding the
     * single device id. The header carries command code 10037 and the body's byte length, is
     * turned into bytes by Utils.conver, and is joined in front of the body by byteMerger.
     */
    public void requestDeviceInfo() {
        HeadProtoBuf headProtoBuf = new HeadProtoBuf();
        TlcsProtobuf.SendDeviceListsRequest.Builder deviceIds = TlcsProtobuf.SendDeviceListsRequest.newBuilder();
        deviceIds.addDeviceId(deviceId);
        byte[] body = deviceIds.build().toByteArray();
        headProtoBuf.code.set(10037L);
        headProtoBuf.length.set(body.length);
        byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
        byte[] packet = Utils.byteMerger(tempHead, body);
        sendMes(packet);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This must match the register call in onCreateView, because EventBus throws if the same
        // subscriber registers twice when the view is rebuilt.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        try {
            // Any event with code 203 is taken as the reply; the device id inside it is not
            // checked against deviceId.
            if (event.getEvent() == 203) {
                LogUtils.e("contentSize-->" + event.getBytes().length);
                TlcsProtobuf.DevicesAttributeResponse response = TlcsProtobuf.DevicesAttributeResponse.parseFrom(event.getBytes());
                List<TlcsProtobuf.DevicesAttributeInfo> info = response.getDeviceListsList();
                LogUtils.e("size-->" + response.getDeviceListsCount());
                List<String> data = null;
                // Only the first entry is shown, even when several come back. An empty or missing
                // list shows a toast instead and leaves the current list in place.
                if (info != null && info.size() > 0) {
                    data = new ArrayList<>();
                    TlcsProtobuf.DevicesAttributeInfo item = info.get(0);
                    if (item == null) {
                        Toast.makeText(getContext(), "设备未返回", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    data.add(getString(R.string.deviceId) + item.getDeviceId());
                    data.add(getString(R.string.mode) + item.getDeviceMode());
                    data.add(getString(R.string.simcard) + item.getSimCard());
                    data.add(getString(R.string.hw) + item.getHwVersion());
                    data.add(getString(R.string.fv) + item.getFirmwareVersion());
                    data.add(getString(R.string.sv) + item.getSfVersion());
                    data.add(getString(R.string.mcv) + item.getMcuVersion());
                    data.add(getString(R.string.wv) + item.getWirelessVersion());
                    data.add(getString(R.string.adas) + item.getAdasVersion());
                    // A new adapter is built for each reply, so the list always shows the latest
                    // response only.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, data);
                    mListInfo.setAdapter(adapter);
                } else
                    Toast.makeText(getContext(), "当前车辆不支持", Toast.LENGTH_SHORT).show();
            }
        } catch (InvalidProtocolBufferException e) {
            // Bytes that fail to parse are only printed, and the list keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }
}
