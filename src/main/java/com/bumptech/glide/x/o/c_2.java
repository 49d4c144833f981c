/*
 * Tracks whether a pooled object is released so that using it afterwards fails fast. a() picks a
 * variant by the constant flag, and with the flag false it always returns c_3. b(true) marks the
 * object released, b(false) marks it live again, and c() throws IllegalStateException while it is
 * marked released.
 */
package com.bumptech.glide.x.o;

import androidx.annotation.NonNull;

/**
 * Verifies that certain state was set properly in a developer friendly way.
 */
public abstract class c_2 {
  private static final boolean a = false;

  @NonNull
  public static c_2 a() {
    if (a) {
      return new b_2();
    } else {
      return new c_3();
    }
  }

  private c_2() {
  }

  @SuppressWarnings("unused")
  abstract void b(boolean isRecycled);

  public abstract void c();

  private static class c_3 extends c_2 {
    private volatile boolean b;
    @Override
    public void b(boolean isRecycled) {
      this.b = isRecycled;
    }

    @Override
    public void c() {
      if (b) {
        throw new IllegalStateException("Already released");
      }
    }
  }

  private static class b_2 extends c_2 {

    /**
     * Holds an exception created at release time, so the error thrown by c() carries the release
     * call's stack trace as its cause.
     */
    private volatile RuntimeException b;

    @Override
    void b(boolean isRecycled) {
      if (isRecycled) {
        b = new RuntimeException("Released");
      } else {
        b = null;
      }
    }

    @Override
    public void c() {
      if (b != null) {
        throw new IllegalStateException("Already released", b);
      }
    }
  }
}
