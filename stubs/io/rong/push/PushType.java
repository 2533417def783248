// Stand-in for RongCloud IM written for this project: where a push came from.
package io.rong.push;

public enum PushType {
    /** Delivered by the IM client itself. */
    RONG
}
