package com.elmebex.common;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.elmebex.service.LoginService;
import com.elmebex.util.CommonUI;
import com.hjq.toast.ToastUtils;

/**
 * Base of the app's fragments: progress dialog, toasts and sending to LoginService, as
 * BaseActivity does for screens.
 */
public class BaseFragment extends Fragment {
    protected Dialog dialog;

    /**
     * Live video pages: the screen's tool bar drives its fragment through these.
     */
    public interface OnStatusListener {
        void onScr();

        void onRec(boolean isRec);

        void onPlay(boolean isPlay);

        void onStopPlay();

        void onAudio(boolean isPlay);

        void onRationChanged(int type);

        void onVoice(int status);
    }

    /**
     * Home pages: the home screen hands them new data with its kind.
     */
    public interface ChangedListener {
        void onChanged(Object data, int type);
    }

    protected void showProgressDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = CommonUI.ShowProgressDialog(getActivity(), "");
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showToast(int id) {
        ToastUtils.show(id);
    }

    public void showToast(String string) {
        ToastUtils.show(string);
    }

    /**
     * The bytes go to LoginService under "byte" with action "mes".
     */
    public void sendMes(byte[] buf) {
        Intent mIntent = new Intent(getActivity(), LoginService.class);
        mIntent.putExtra("action", "mes");
        mIntent.putExtra("byte", buf);
        getActivity().startService(mIntent);
    }

    /**
     * {width, height} of the default display in pixels.
     */
    public int[] getWh() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
