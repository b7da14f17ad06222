package com.dorverex.autobuild;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the custom permission used to receive cloud push messages for this build.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorverex.arcars.permission.C2D_MESSAGE";
    }
}
