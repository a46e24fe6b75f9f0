/*
 * Hosts one of several fragments in a single screen, choosing it from the intent's "titleFlag"
 * extra and finishing at once when the flag is empty or matches no branch. initView builds the
 * fragment and, for two of the flags, wires the title bar's right-hand save button. It then passes
 * the intent extras to the fragment as arguments and swaps the fragment into the content
 * container. The car screen's save action is handed to the fragment itself, while the settings
 * screen's save simply closes the activity.
 */
package com.elmebex.activity;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;

import com.elmebex.R;
import com.elmebex.activity.fragment.AboutFragment;
import com.elmebex.activity.fragment.CarFragment;
import com.elmebex.activity.fragment.InfoFragment;
import com.elmebex.activity.fragment.PhotoFragment;
import com.elmebex.activity.fragment.RecFragment;
import com.elmebex.activity.fragment.SettingFragment;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.BaseFragment;
import com.elmebex.common.TitleBarView;

import java.util.Map;

public class CommonActivity extends BaseActivity {
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    /**
     * Holds the fragment chosen in initView; stays null when the flag matches no branch, which
     * leads to finish() further down.
     */
    BaseFragment common = null;

    @Override
    public int initLayout() {
        return R.layout.activity_common;
    }

        @Override
    public void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The comparisons below are case-sensitive, so "Device" must arrive capitalised while
        // every other flag is lower case.
        String title = getIntent().getStringExtra("titleFlag");
        if (TextUtils.isEmpty(title)) {
            finish();
            return;
        }
        if (title.equals("car")) {
            common = CarFragment.newInstance((Map) getIntent().getSerializableExtra("devices"), (Map) getIntent().getSerializableExtra("selectDevices"));
            titleBarView.setRightVisable(true);
            titleBarView.setRightText(getString(R.string.save));
            titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
                @Override
                public void leftClick() {
                    finish();
                }

                @Override
                public void rightClick() {
                    // The cast holds because this listener is installed only in the "car" branch,
                    // where common is always a CarFragment.
                    CarFragment car = (CarFragment) common;
                    car.setFinish();
                }
            });
        } else if (title.equals("photo")) {
            common = PhotoFragment.newInstance(getIntent().getStringExtra("path"));

        } else if (title.equals("Device")) {
            common = InfoFragment.newInstance(getIntent().getStringExtra("deviceId"));

        } else if (title.equals("version")) {
            common = AboutFragment.newInstance();

        } else if (title.equals("setting")) {
            common = SettingFragment.newInstance();
            titleBarView.setRightVisable(true);
            titleBarView.setRightText(getString(R.string.save));
            titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
                @Override
                public void leftClick() {
                    finish();
                }

                @Override
                public void rightClick() {
                    // Save on the settings screen only closes the activity; nothing is handed to
                    // SettingFragment from here.
                    finish();
                }
            });

        } else if (title.equals("rec")) {
            common = RecFragment.newInstance();

        }
        if (common != null) {
            // Every extra of the launching intent becomes the fragment's arguments, so a fragment
            // can read keys beyond those passed to its newInstance.
            common.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, common).commit();

            // The visible title comes from the separate "title" extra, not from titleFlag, and is
            // set only when a fragment was created.
            titleBarView.setTitle(getIntent().getStringExtra("title"));
        } else {
            finish();
        }
    }

}
