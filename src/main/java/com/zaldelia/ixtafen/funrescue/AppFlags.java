/*
 * A single compile-time debug switch, fixed to false for every build.
 */
package com.zaldelia.ixtafen.funrescue;

public final class AppFlags {

    public static final Boolean DEBUG = Boolean.FALSE;
}
