/*
 * Hosts the alarm list screen: a title bar whose right button reads Clear, and a ListView backed
 * by an AlarmAdapter. Each GpsData pushed through onChanged is merged into the adapter, and the
 * button label is rewritten with the resulting count. Pressing the button empties the list and
 * restores the plain label.
 */
package com.elmebex.activity.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elmebex.R;
import com.elmebex.bean.GpsData;
import com.elmebex.common.BaseFragment;
import com.elmebex.common.TitleBarView;

public class AlarmListFragment extends BaseFragment implements BaseFragment.ChangedListener {
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    @BindView(R.id.lv_Alarm)
    ListView lv_Alarm;
    String clearText;
    AlarmAdapter alarmAdapter;

    public static AlarmListFragment newInstance(boolean history) {
        return new AlarmListFragment();
    }

    /**
     * 获得view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_list_alarm, container, false);
        //绑定butter knife
        ButterKnife.bind(this, mView);
        titleBarView.setTitle(getString(R.string.Alarm));
        // Only the right button is shown; it serves both as the Clear action and as the alarm
        // counter.
        titleBarView.setRightVisable(true);
        titleBarView.setLeftVisable(false);
        // Kept in a field so that onChanged and rightClick rebuild the label from the same base
        // text.
        clearText =getString(R.string.Clear);
        titleBarView.setRightText(clearText);
        alarmAdapter =new AlarmAdapter(getActivity());
        lv_Alarm.setAdapter(alarmAdapter);

        /**
         * 点击事件
         */
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
            }

            @Override
            public void rightClick() {
                // Resetting the label drops the count suffix so it matches the emptied list.
                titleBarView.setRightText(clearText);
                alarmAdapter.clear();
            }
        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onChanged(Object data, int type) {
          // Every change is treated as a GpsData whatever its type, so the data passed in must be
          // a GpsData for this cast to succeed.
          GpsData  gpsData = (GpsData)data;
          int size= alarmAdapter.setData(gpsData);
          // E.g. after alarms from three distinct devices the label becomes the Clear text
          // followed by (3); repeat alarms from a known device leave the number unchanged.
          titleBarView.setRightText(clearText+"("+size+")");
    }
}
