/*
 * Carries no data; receiving an instance is itself the signal.
 */
package com.dalteto.transport.event;

public class NotificationRefreshEvent {
    
}
