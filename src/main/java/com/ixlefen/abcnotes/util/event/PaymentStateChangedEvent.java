/*
 * Event type with no data; its explicit constructor takes no arguments.
 */
package com.ixlefen.abcnotes.util.event;

public class PaymentStateChangedEvent {
    public PaymentStateChangedEvent() {
    }
}
