/*
 * A fieldless event whose type alone is the message.
 */
package com.dalteto.transport.event;

public class SiteUpdateEvent {

}
