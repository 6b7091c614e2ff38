package com.ixlefen.abcnotes.util.event.desktop;

/**
 * Carries the new background (a built-in id as text); it stays null until setBackground is called.
 */
public class DesktopEventUpdBg extends DesktopEvent {
    private String background;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
