/*
 * Event carrying a gravity value as a plain string, null until set.
 */
package com.ixlefen.abcnotes.util.event;

public class TextGravityChangeEvent {
    private String gravity;

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }
}
