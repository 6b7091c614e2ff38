/*
 * Base event holding an int desktop id, which is 0 until setDesktopId assigns it and is inherited
 * by subclasses.
 */
package com.ixlefen.abcnotes.util.event.desktop;

public class DesktopEvent {
    protected int desktopId;

    public int getDesktopId() {
        return desktopId;
    }

    public void setDesktopId(int desktopId) {
        this.desktopId = desktopId;
    }
}
