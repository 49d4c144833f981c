/*
 * Every public method here takes a section name and up to three arguments and returns without
 * acting.
 */
package com.bumptech.glide.x.o;

public final class b_2 {
  private static final boolean a = false;
  private static final int b = 127;

  private b_2() {
    // Do nothing.
  }

  /**
   * Shortens over-long names: a 200-character name comes back as its first 126 characters, while a
   * 127-character name is returned unchanged.
   */
  private static String f(String s) {
    if (s.length() > b) {
      return s.substring(0, b - 1);
    } else {
      return s;
    }
  }

  public static void a(String section) {
  }

  public static void b(String section, Object arg) {
  }

  public static void c(String section, Object arg1, Object arg2) {
  }

  public static void d(String section, Object arg1, Object arg2, Object arg3) {
  }

  public static void e() {
  }
}
