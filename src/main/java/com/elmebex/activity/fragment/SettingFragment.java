/*
 * Settings screen with two radio buttons, cbGoogle and cbGaode, that choose the map provider, one
 * checkbox, and a button that calls WjApplication's exit. The radio choice is stored as the
 * boolean "iscbGaode" and the checkbox as "isMap" through PreferencesUtils, each defaulting to
 * true when unset. Listeners are attached before the stored values are applied, so restoring the
 * radio state in onCreateView already passes through save.
 */
package com.elmebex.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.R;
import com.elmebex.common.BaseFragment;
import com.elmebex.common.WjApplication;
import com.elmebex.util.PreferencesUtils;

public class SettingFragment extends BaseFragment {
    @BindView(R.id.cbGoogle)
    RadioButton cbGoogle;
    @BindView(R.id.cbGaode)
    RadioButton cbGaode;
    @BindView(R.id.cbRectifyingMap)
    CheckBox mCheckBox;
    @BindView(R.id.btnOut)
    Button btnOut;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_ac_setting, container, false);
        ButterKnife.bind(this, mView);
        btnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WjApplication.getInstance().exit();

            }
        });
        // Only the newly checked button acts; the unchecking of the other one, done by save, is
        // ignored here.
        cbGoogle.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    save(false);
                }
            }
        });
        cbGaode.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    save(true);
                }
            }
        });
        // A click listener rather than a checked-change listener, so the setChecked at load time
        // writes nothing; by the time onClick runs the box has already toggled, so isChecked is
        // the new state.
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("isMap=" + mCheckBox.isChecked());
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(true);
                    PreferencesUtils.putBoolean(getContext(), "isMap", true);
                } else {
                    mCheckBox.setChecked(false);
                    PreferencesUtils.putBoolean(getContext(), "isMap", false);
                }
            }
        });
        boolean isChina =PreferencesUtils.getBoolean(getContext(), "isMap", true) ;
        mCheckBox.setChecked(isChina);
        // Example: with iscbGaode stored false, cbGoogle is checked, its listener calls
        // save(false), which writes false again and unchecks cbGaode.
        boolean isGaode =PreferencesUtils.getBoolean(getContext(), "iscbGaode", true) ;
        if (isGaode){
            cbGaode.setChecked(true);
        }else {
            cbGoogle.setChecked(true);
        }
        return mView;
    }

    /**
     * Sets both buttons so exactly one is checked; setChecked with the state a button already has
     * does not fire its listener, so this does not loop through the listeners above.
     */
    void save(boolean isGaode) {
        LogUtils.e("isFlag=".concat(isGaode+""));
        PreferencesUtils.putBoolean(getActivity(), "iscbGaode", isGaode);
        if (isGaode) {
            cbGaode.setChecked(true);
            cbGoogle.setChecked(false);
        } else {
            cbGaode.setChecked(false);
            cbGoogle.setChecked(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
