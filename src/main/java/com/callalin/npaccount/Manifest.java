/*
 * Defines the C2D_MESSAGE permission name by joining a package name with a fixed permission
 * suffix.
 */
package com.callalin.npaccount;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.lanlevel.bubbleringfling" + ".permission.C2D_MESSAGE";
    }
}
