package com.elmebex.activity.fragment;

/**
 * VideoFourFragment under the name its test binding uses.
 */
public class VideoFourFragmentTest extends VideoFourFragment {
}
