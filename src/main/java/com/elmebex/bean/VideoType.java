package com.elmebex.bean;

/**
 * A picker entry: the label shown and the code it stands for.
 */
public class VideoType {
    public String name;
    public int type;

    public VideoType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return name;
    }
}
