/*
 * Empty event type with no fields; only its class identifies it.
 */
package com.ixlefen.abcnotes.util.event;

public class OnAdEvent {
}
