package com.elmebex.activity.fragment;

import android.widget.LinearLayout;

/**
 * The nine-tile variant of VideoFourFragment; its binding adds the third row and the large height.
 */
public class VideoNineFragment extends VideoFourFragment {
    LinearLayout ll_video3;
    int videoHeight_Max;
}
