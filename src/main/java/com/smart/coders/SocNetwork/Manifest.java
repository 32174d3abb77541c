/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.smart.coders.SocNetwork;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.smart.coders.SocNetwork.permission.C2D_MESSAGE";
    }
}
