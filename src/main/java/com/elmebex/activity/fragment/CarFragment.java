/*
 * Lets the user pick vehicles and hands the picks back to the calling activity. Every device from
 * devicesMap is shown in one grid, which a search box can narrow by name. Tapping an item adds it
 * to a second, selected grid, unless a device with the same whitespace-stripped name is already
 * there. That selected list starts with the names taken from gpsDataMap. setFinish returns the
 * selection with result code 200 and closes the activity. The maps must be set through newInstance
 * before onCreateView, which reads them once.
 */
package com.elmebex.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.apkfuns.logutils.LogUtils;
import com.hjq.toast.ToastUtils;
import com.elmebex.R;
import com.elmebex.activity.adapter.ClickListener;
import com.elmebex.activity.adapter.GroupAdapter;
import com.elmebex.bean.Devices;
import com.elmebex.bean.GpsData;
import com.elmebex.common.BaseFragment;
import com.elmebex.common.BaseGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CarFragment extends BaseFragment {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.gr_nav)
    BaseGridView baseGridView;
    @BindView(R.id.gr_nav_select)
    BaseGridView selectGridView;
    @BindView(R.id.search)
    EditText search;
    @BindView(R.id.cancel)
    TextView cancel;

    GroupAdapter mGroupAdapter;
    GroupAdapter mGroupAdapterSelect;
    Map<String, List<Devices>> devicesMap;
    Map<String, GpsData> gpsDataMap;
    /**
     * mDevices holds every device; mDevicesSearch is one reused list that is refilled on each
     * search.
     */
    List<Devices> mDevices = new ArrayList<>(), mDevicesSearch = new ArrayList<>();
    /**
     * Serves as the duplicate check for item clicks, and grows alongside mGroupAdapterSelect when
     * a device is added.
     */
    List<Devices> mDevicesSelect = new ArrayList<>();
    String keyWord;

    /**
     * A null map leaves its field null. With no devicesMap, the main grid stays empty and no
     * selected-grid adapter is built.
     */
    public static CarFragment newInstance(Map<String, List<Devices>> devicesMap, Map<String, GpsData> gpsDataMap) {
        CarFragment instance = new CarFragment();
        if (devicesMap != null) instance.devicesMap = devicesMap;
        if (gpsDataMap != null) instance.gpsDataMap = gpsDataMap;
        return instance;
    }

    public void setTitle(int size) {
    }

    /**
     * Compacts the kept characters to the front of the array and cuts it at j. For example, "A
     * 1\tB" keeps 3 characters and gives "A1B". Only spaces, tabs and newlines are removed, and a
     * null or empty input returns "".
     */
    public String checkString(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        int len = s.length();
        int j = 0;
        char[] strChar = s.toCharArray();
        for (int i = 0; i < len; i++) {//原理是将无空格的字符赋值在数组从0开始的位置上
            if (' ' != strChar[i] && '\t' != strChar[i] && '\n' != strChar[i]) {
                if (i != j) {
                    strChar[j] = strChar[i];
                }
                j++;
            }
        }
        return new String(Arrays.copyOf(strChar, j));//截取新的字符串
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_car, container, false);
        ButterKnife.bind(this, mView);
        if (devicesMap != null) {
            for (String key : devicesMap.keySet()) {
                // Each list in the map must be non-null, since addAll throws on null.
                mDevices.addAll(devicesMap.get(key));
                LogUtils.e(devicesMap.get(key));
            }
            // mGroupAdapterSelect is built whenever the device map was given, with no GPS map
            // starting empty. The item click and tvSelect handlers below use it.
            if (gpsDataMap != null) {
                for (String key : gpsDataMap.keySet()) {
                    // These seeded entries carry only a stripped name built from clienName, with
                    // no other device fields.
                    Devices devices = new Devices();
                    devices.deviceName = checkString(gpsDataMap.get(key).clienName);
                    mDevicesSelect.add(devices);
                }
            }
            setTitle(mDevicesSelect.size());
            // The delete callback removes the item from mDevicesSelect, so the duplicate check
            // lets that device be picked again.
            mGroupAdapterSelect = new GroupAdapter(getContext(), mDevicesSelect, true, new ClickListener() {
                @Override
                public void delete(Devices item) {
                    if (mDevicesSelect != null && mDevicesSelect.size() > 0) {
                        mDevicesSelect.remove(item);
                    }
                }
            });
            selectGridView.setAdapter(mGroupAdapterSelect);
        }
        mGroupAdapter = new GroupAdapter(getContext(), mDevices);
        baseGridView.setAdapter(mGroupAdapter);
        baseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which may be search results
                // rather than mDevices.
                Devices devices = mGroupAdapter.getList().get(position);
                for (Devices d : mDevicesSelect) {
                    // Both names are stripped before comparing, so "A 1" and "A1" count as the
                    // same device.
                    if (checkString(d.deviceName).equals(checkString(devices.deviceName))) {
                        ToastUtils.show(R.string.carSelect);
                        return;
                    }
                }

                mDevicesSelect.add(devices);
                mGroupAdapterSelect.addItem(devices);
            }
        });
        // Returning false leaves the touch to the EditText itself. Focus is re-enabled here
        // because the cancel button turns it off.
        search.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancel.setVisibility(View.VISIBLE);
                search.setFocusable(true);
                search.setFocusableInTouchMode(true);
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                return false;
            }
        });

        return mView;

    }

    /**
     * The selection goes back under the key "mDevicesSelect" with code 200 only when the selected
     * adapter exists and holds at least one item; otherwise a hint toast is shown.
     */
    public void setFinish() {
        if (mGroupAdapterSelect != null && mGroupAdapterSelect.getList().size() > 0) {
            Intent mIntent = new Intent();
            //第一个参数表示向intent中放入东西的key，value就是值
            mIntent.putExtra("mDevicesSelect", (Serializable) mGroupAdapterSelect.getList());
            getActivity().setResult(200, mIntent);
            getActivity().finish();
        } else ToastUtils.show(R.string.selectCar);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnTextChanged(value = R.id.search, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChanged(CharSequence text, int start, int before, int count) {
        // Empty text restores the full device list, and any other text runs a filtered search.
        if (TextUtils.isEmpty(text)) {
            mGroupAdapter.addList(mDevices);
        } else {
            keyWord = text.toString();
            search();
        }
    }

    void search() {
        if (mDevicesSearch != null) mDevicesSearch.clear();
        if (mDevices != null) {
            for (Devices d : mDevices) {
                // Matching is a case-sensitive substring test, and each deviceName must be
                // non-null.
                if (d.deviceName.contains(keyWord)) {
                    LogUtils.e("search=" + d.deviceName + "==" + keyWord);
                    mDevicesSearch.add(d);
                }
            }
            LogUtils.e("search=" + mDevicesSearch.size());
            mGroupAdapter.addList(mDevicesSearch);
        }
    }

    @OnClick({R.id.tvSelect, R.id.cancel})
    void Onclick(View v) {
        switch (v.getId()) {
            case R.id.tvSelect:
                mGroupAdapterSelect.addList(null);
                break;
            // Clearing the text fires onTextChanged with empty text, which restores the full list;
            // after that, focus is turned off and the keyboard is hidden.
            case R.id.cancel:
                search.setText("");
                cancel.setVisibility(View.GONE);
                search.setFocusable(false);
                search.setFocusableInTouchMode(false);
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                break;
        }
    }

}
