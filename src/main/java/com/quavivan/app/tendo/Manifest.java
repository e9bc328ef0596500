/*
 * Declares the name of one custom permission as a string constant.
 */
package com.quavivan.app.tendo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.selmeno.longtuong3q.permission.C2D_MESSAGE";
  }
}
