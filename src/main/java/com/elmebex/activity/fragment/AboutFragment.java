/*
 * Shows the app version name and the Umeng UMID string in the title, and starts a LogUpload with a
 * progress dialog when tvUpload is tapped. The upload's callbacks only post a code to a Handler,
 * which dismisses the dialog and shows a success or error toast. onDestroyView clears any queued
 * codes, so nothing reaches the UI after the view is gone.
 */
package com.elmebex.activity.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elmebex.R;
import com.elmebex.activity.LogUpload;
import com.elmebex.common.BaseFragment;
import com.elmebex.util.Utils;
import com.umeng.commonsdk.UMConfigure;

public class AboutFragment extends BaseFragment {

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment, whatever thread LogUpload calls back on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            // Only code 200 counts as success; any other code, including the 500 sent by onError,
            // shows "error".
            if (msg.what == 200) {
                Toast.makeText(getActivity(), "success", Toast.LENGTH_LONG).show();
            } else {
                //失败
                Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_about, container, false);
        ButterKnife.bind(this, mView);
        StringBuffer appStringBuffer = new StringBuffer();
        appStringBuffer.append(Build.BRAND);
        appStringBuffer.append("\n");
        appStringBuffer.append(Build.CPU_ABI);
        appStringBuffer.append("\n");
        appStringBuffer.append(Build.CPU_ABI2);
        appStringBuffer.append("\n");
        appStringBuffer.append(Build.VERSION.SDK + "=" + Build.VERSION.RELEASE);
        appStringBuffer.append("\n");
        // The title has two lines: the version name, then the UMID from Umeng's common SDK.
        tvTitle.setText("Version " + Utils.GetVersionName(getActivity()) + "\n" + UMConfigure.getUMIDString(getActivity()));
        return mView;

    }

    @OnClick(R.id.tvUpload)
    public void BtnApkOnclick() {
        showProgressDialog();
        // The instance is not kept, and both callbacks only forward a code, so all UI work stays
        // in handleMessage.
        new LogUpload(getActivity()) {
            @Override
            public void onSuccess(String fileUrl) {
                handler.sendEmptyMessage(200);
            }

            @Override
            public void onError(String mes) {
                handler.sendEmptyMessage(500);
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every queued message, so a late upload result cannot dismiss a
        // dialog or toast after the view is destroyed.
        handler.removeCallbacksAndMessages(null);
    }


}
