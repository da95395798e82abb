/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant that other code can use.
 */
package com.lanlevel.bubbleringfling;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanlevel.bubbleringfling.permission.C2D_MESSAGE";
    }
}
