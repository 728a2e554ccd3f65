/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code can refer to them by field instead of retyping the strings.
 */
package com.valronor.eenterprise;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.valronor.eenterprise.permission.C2D_MESSAGE";

    public static final String MESSAGE="com.valronor.eenterprise.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE="com.valronor.eenterprise.permission.MIPUSH_RECEIVE";
  }
}
