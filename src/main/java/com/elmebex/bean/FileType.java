/*
 * Marks whether a Devices row is a directory or a video entry.
 */
package com.elmebex.bean;

public enum FileType {
    directory, video
}
