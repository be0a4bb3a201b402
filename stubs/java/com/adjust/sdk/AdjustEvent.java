// Stand-in for the Adjust attribution SDK (not the real SDK): an event by its token.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
