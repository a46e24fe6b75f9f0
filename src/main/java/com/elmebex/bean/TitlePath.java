/*
 * Holds a nameState text and a path; both stay null until their setters are called.
 */
package com.elmebex.bean;

public class TitlePath {
    private String nameState;
    private String path;

    public String getNameState() {
        return nameState;
    }

    public void setNameState(String nameState) {
        this.nameState = nameState;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
