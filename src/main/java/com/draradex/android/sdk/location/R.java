package com.draradex.android.sdk.location;

public final class R {

  private R() {
    // Non-instantiable class.
  }

  /** Drawable sub-class. */
  public static final class drawable {
    private drawable() {
      // Non-instantiable class.
    }

    public static final int draradex = 2131231000;
  }
}
