/*
 * Empty event type: it carries no data, only its class identity.
 */
package com.ixlefen.abcnotes.util.event;

public class DefaultStyleChanged {
}
