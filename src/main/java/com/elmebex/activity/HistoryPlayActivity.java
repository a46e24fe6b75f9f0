/*
 * Lets the user query one device's recorded media for a chosen date, time window and channel,
 * lists the returned entries, and opens playback for a tapped entry. initView sends an initial
 * server message and seeds the date; the search button then builds a protobuf file-list request
 * with a binary header and sends it. Results and the video server address arrive asynchronously as
 * EventBus events, and only while the activity is started. Pickers write their choices into fields
 * and button labels that sendMes reads back at search time, so the button texts also hold state.
 * Playback starts only after a CONNECT_VIDEO event has supplied an ip.
 */
package com.elmebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.elmebex.R;
import com.elmebex.activity.adapter.RecyclerViewAdapter;
import com.elmebex.activity.adapter.history.HistoryAdapter;
import com.elmebex.bean.Devices;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.VideoType;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.TitleBarView;
import com.elmebex.service.HeadProtoBuf;
import com.elmebex.util.Const;
import com.elmebex.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryPlayActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    HistoryAdapter fileAdapter;
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    OptionsPickerView pvOptions;
    /**
     * Backing list of whichever options picker was opened last; it is rebuilt on every open, and
     * the selection callbacks index into it.
     */
    ArrayList<VideoType> options2Items_01;
    @BindString(R.string.channels)
    String chs;
    @BindArray(R.array.video_array)
    String[] RecType;
    @BindView(R.id.btnChannel)
    Button btnChannel;
    @BindView(R.id.btnSearch)
    Button btnSearch;
    @BindView(R.id.BtnStartTime)
    Button BtnStartTime;
    @BindView(R.id.BtnStopTime)
    Button BtnStopTime;
    @BindView(R.id.btnDate)
    Button btnDate;
    @BindView(R.id.btnType)
    Button btnType;
    TimePickerView pvTime;
    /**
     * Date part of the query in yyyy-MM-dd form; it is set only by setInitDate and split on '-' in
     * sendMes.
     */
    String dateStr;
    /**
     * Overwritten in initData with the intent's "deviceId" extra, which is null when the extra is
     * absent.
     */
    String deviceId = "";
    @BindView(R.id.ll_search)
    LinearLayout ll_search;
    Devices mDevices;
    /**
     * Position of the last tapped entry, passed to the player together with the whole list.
     */
    int index = 0;

    /**
     * Number of channels offered in the channel picker.
     */
    int channel = 8;
    /**
     * Recording-type code from the type picker; the default 16 equals 0x10, the code of the first
     * type entry.
     */
    int selectType = 16;
    /**
     * One-based logical channel sent in the request; picker positions are converted by adding one.
     */
    int channelIndex = 1;
    String channelStr;
    /**
     * Video server address, empty until a CONNECT_VIDEO event arrives; taps are ignored while it
     * is empty.
     */
    String ip;
    int port;
    /**
     * Entries from the latest HISTORYPALY event, shared by the adapter and the click handler so
     * that positions line up.
     */
    List<Devices> devicesList;

    @Override
    public int initLayout() {
        return R.layout.activity_history;
    }

    @Override
    public void initData() {
        deviceId = getIntent().getStringExtra("deviceId");
        titleBarView.setTitle(getString(R.string.main_category_record));
        titleBarView.setRightVisable(true);
        // The right button reads GONE while the search panel is shown and VISIBLE while it is
        // hidden; the toggle below and the search button keep that pairing.
        titleBarView.setRightText(getString(R.string.GONE));
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                if (ll_search.getVisibility() == View.VISIBLE) {
                    ll_search.setVisibility(View.GONE);
                    titleBarView.setRightText(getString(R.string.VISIBLE));
                } else {
                    titleBarView.setRightText(getString(R.string.GONE));
                    ll_search.setVisibility(View.VISIBLE);
                }

            }
        });
        fileAdapter = new HistoryAdapter(HistoryPlayActivity.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(HistoryPlayActivity.this));
        recyclerView.setAdapter(fileAdapter);
        fileAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Reads the same list the adapter was refreshed with, so position indexes the
                // tapped row.
                mDevices = devicesList.get(position);
                LogUtils.e(mDevices);
                LogUtils.e("onItemClick video=" + mDevices.startTime + "==" + mDevices.stopTime + "==" + mDevices.type);
                try {
                    index = position;
                    // Without a server address the tap does nothing.
                    if (!TextUtils.isEmpty(ip)) {
                        // Taps are dropped whenever Utils.isFastClick() reports true, so rapid
                        // repeats open only one player.
                        if (Utils.isFastClick()) {
                            return;
                        }
                        Intent mIntent = new Intent(HistoryPlayActivity.this, VideoPLayActivity.class);
                        mIntent.putExtra("ip", ip);
                        mIntent.putExtra("port", port);
                        mIntent.putExtra("index", index);
                        mIntent.putExtra("channelIndex", mDevices.channel);
                        mIntent.putExtra("devicesId", deviceId);
                        // The whole list is passed along with the index, so the player receives
                        // every entry and knows which one was tapped.
                        mIntent.putExtra("devicesList", (Serializable) devicesList);
                        mIntent.putExtra("title", getIntent().getStringExtra("title"));
                        startActivity(mIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Sends the bytes from Utils.sendServerByte(2, 10005) through the inherited
        // sendMes(byte[]), then seeds dateStr with the current date so that it is set before any
        // search.
        sendMes(Utils.sendServerByte(2, 10005));
        setInitDate(new Date());
    }

    /**
     * Builds the file-list request from the current picker state; the progress dialog shown here
     * is dismissed only when a HISTORYPALY event arrives.
     */
    void sendMes() {
        showProgressDialog();
        tlcsprotobuf.TlcsProtobuf.GetMediaFilelistRequest.Builder builder = tlcsprotobuf.TlcsProtobuf.GetMediaFilelistRequest.newBuilder();
        builder.setDeviceId(deviceId);
        // Each time field gets six integers: year, month and day from dateStr, then hour, minute
        // and second from the button text. For example, a start label of 08:30:00 adds 8, 30 and 0
        // after the date parts. A label not in that form makes Integer.valueOf or the array index
        // throw.
        String[] timeY = dateStr.split("-");
        String[] timeT = BtnStartTime.getText().toString().split(":");
        builder.addStartTime(Integer.valueOf(timeY[0]));
        builder.addStartTime(Integer.valueOf(timeY[1]));
        builder.addStartTime(Integer.valueOf(timeY[2]));
        builder.addStartTime(Integer.valueOf(timeT[0]));
        builder.addStartTime(Integer.valueOf(timeT[1]));
        builder.addStartTime(Integer.valueOf(timeT[2]));

        String[] timeTStop = BtnStopTime.getText().toString().split(":");

        // Start and end always share the selected date; only the clock part differs.
        builder.addEndTime(Integer.valueOf(timeY[0]));
        builder.addEndTime(Integer.valueOf(timeY[1]));
        builder.addEndTime(Integer.valueOf(timeY[2]));
        builder.addEndTime(Integer.valueOf(timeTStop[0]));
        builder.addEndTime(Integer.valueOf(timeTStop[1]));
        builder.addEndTime(Integer.valueOf(timeTStop[2]));


        // AV, stream and store types are fixed at 0, and exactly one logical channel is requested.
        builder.setAvType(0);
        builder.setStreamType(0);
        builder.setStoreType(0);
        builder.addLogicalChannel(channelIndex);

        byte[] sendByte = builder.build().toByteArray();

        HeadProtoBuf headProtoBuf = new HeadProtoBuf();
        // The header carries code 10010 and the payload byte count, and its bytes are concatenated
        // in front of the protobuf payload.
        headProtoBuf.code.set(10010L);
        headProtoBuf.length.set(sendByte.length);
        byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
        byte[] mByEvent = Utils.byteMerger(tempHead, sendByte);

        sendMes(mByEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events that arrive while the activity is
        // stopped, including search results, are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, so the adapter and the dialog are touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getEvent() == Const.HISTORYPALY) {
            dismissProgressDialog();
            // Replaces the whole list; later taps index into this new list.
            devicesList = event.getDeviceAres();
            fileAdapter.refresh(devicesList);
        } else if (event.getEvent() == Const.CONNECT_VIDEO) {
            // Only remembered for the next tap; no playback starts here.
            ip = event.getIp();
            port = event.getPort();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    void setInitDate(Date date) {
        // Stores the date in yyyy-MM-dd form, the form sendMes splits on '-'.
        dateStr = Utils.getTime(date, "yyyy-MM-dd");
        btnDate.setText(dateStr);
    }

    @OnClick({R.id.BtnStartTime, R.id.BtnStopTime, R.id.btnDate, R.id.btnSearch, R.id.btnType, R.id.btnChannel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BtnStartTime:
                // Each time button opens a new hours-and-minutes picker, and the choice is written
                // back as HH:mm:ss, the text sendMes parses.
                pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        BtnStartTime.setText(Utils.getTime(date, "HH:mm:ss"));
                    }
                });
                pvTime.show();
                break;
            case R.id.BtnStopTime:
                pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        BtnStopTime.setText(Utils.getTime(date, "HH:mm:ss"));
                    }
                });
                pvTime.show();
                break;
            case R.id.btnDate:
                // The chosen date goes through setInitDate, so dateStr and the button label stay
                // in step.
                pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        setInitDate(date);
                    }
                });
                //弹出时间选择器
                pvTime.show();
                break;
            case R.id.btnSearch:
                // Collapses the search panel and shows the label that goes with a hidden panel
                // before sending.
                titleBarView.setRightText(getString(R.string.VISIBLE));
                ll_search.setVisibility(View.GONE);
                sendMes();
                break;
            case R.id.btnChannel:
                pvOptions = new OptionsPickerView<>(this);
                options2Items_01 = new ArrayList<>();
                pvOptions.setTitle("");
                // With channel = 8 the labels are chs formatted with "1" through "8", and each
                // entry carries its 0-based position.
                for (int i = 0; i < channel; i++) {
                    options2Items_01.add(new VideoType(String.format(chs, "" + (i + 1)), i));
                }
                pvOptions.setPicker(options2Items_01);
                // Preselects the second entry.
                pvOptions.setSelectOptions(1);
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        //返回的是0开始
                        channelIndex = options1 + 1;
                        // Picking the third row gives options1 = 2, so channelIndex becomes 3 and
                        // the button shows that row's text.
                        channelStr = options2Items_01.get(options1).toString();
                        btnChannel.setText(channelStr);
                    }
                });
                pvOptions.setCyclic(false);
                pvOptions.setCancelable(true);
                pvOptions.show();
                break;
            case R.id.btnType:
                pvOptions = new OptionsPickerView<>(this);
                options2Items_01 = new ArrayList<>();
                // Type codes 0x10, 0x8, 0x1 and 0x4 are paired in that order with the first four
                // video_array entries.
                options2Items_01.add(new VideoType(RecType[0], 0x10));
                options2Items_01.add(new VideoType(RecType[1], 0x8));
                options2Items_01.add(new VideoType(RecType[2], 0x1));
                options2Items_01.add(new VideoType(RecType[3], 0x4));

                pvOptions.setTitle("");
                pvOptions.setPicker(options2Items_01);
                pvOptions.setSelectOptions(1);
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Stores the chosen row's code; for example, the second row sets
                        // selectType to 8.
                        selectType = options2Items_01.get(options1).type;
                        btnType.setText(options2Items_01.get(options1).toString());
                    }
                });
                pvOptions.setCyclic(false);
                pvOptions.setCancelable(true);
                pvOptions.show();
                break;
        }
    }
}
