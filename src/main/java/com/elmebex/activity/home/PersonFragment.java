/*
 * Shows a fixed list of four entries titled from string resources. A tap opens CommonActivity with
 * the entry's flag and title as extras, and the photo entry also gets a folder path. FLAGS and
 * TITLES are parallel arrays: index i of each pairs with list row i.
 */
package com.elmebex.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elmebex.R;
import com.elmebex.activity.CommonActivity;
import com.elmebex.common.BaseFragment;
import com.elmebex.util.Utils;

/**
 * The "Mine" tab: local recordings, screenshots, settings and about, each opened in
 * CommonActivity by its titleFlag.
 */
public class PersonFragment extends BaseFragment {
    /**
     * Must keep the same length and order as TITLES, because a row's position indexes both arrays.
     */
    static final String[] FLAGS = {"rec", "photo", "setting", "version"};
    static final int[] TITLES = {R.string.main_category_video, R.string.main_category_image,
            R.string.main_category_option, R.string.main_category_about};

    /**
     * The history argument is not read; every call returns a new fragment with no arguments.
     */
    public static PersonFragment newInstance(boolean history) {
        return new PersonFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_person, container, false);
        // Titles are looked up once here and captured by the listener, so the title extra matches
        // the row text.
        final String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView lvPerson = mView.findViewById(R.id.lv_person);
        lvPerson.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("titleFlag", FLAGS[position]);
                intent.putExtra("title", titles[position]);
                if ("photo".equals(FLAGS[position])) {
                    // The screenshot folder, /storage/emulated/0/tl/photo/ on a phone
                    intent.putExtra("path", Utils.getSDPath() + "tl/photo/");
                }
                startActivity(intent);
            }
        });
        return mView;
    }
}
