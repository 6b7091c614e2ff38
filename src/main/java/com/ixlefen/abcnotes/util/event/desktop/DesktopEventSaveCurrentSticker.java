/*
 * DesktopEvent subtype adding nothing; only its class distinguishes it.
 */
package com.ixlefen.abcnotes.util.event.desktop;

public class DesktopEventSaveCurrentSticker extends DesktopEvent {
}
