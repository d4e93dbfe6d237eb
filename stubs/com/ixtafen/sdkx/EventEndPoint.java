// Stand-in for the absent in-house SdkX module (com.ixtafen.sdkx, not in this tree): the event
// endpoints the project routes to.
package com.ixtafen.sdkx;

public enum EventEndPoint {
    ADJUST, YF
}
