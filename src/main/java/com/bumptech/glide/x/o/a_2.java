package com.bumptech.glide.x.o;

import android.util.Log;

import androidx.annotation.NonNull;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factories and resetters for commonly used types.
 */
public final class a_2 {
  private static final int b = 20;
  private static final String a = "FactoryPools";
  /**
   * Shared no-op resetter. One instance serves every element type, which is why the unchecked cast
   * in c() holds.
   */
  private static final g_2<Object> c =
      new g_2<Object>() {
        @Override
        public void a(@NonNull Object object) {
          // Do nothing.
        }
      };

  /**
   * Prevent instantiation.
   */
  private a_2() {
  }

  @NonNull
  private static <T extends f_2> Pools.Pool<T> a(
      @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory) {
    // Objects with a verifier get no reset beyond the recycled flag that e_2 sets.
    return b(pool, factory, a_2.<T>c());
  }

  @NonNull
  private static <T> Pools.Pool<T> b(
      @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory, @NonNull g_2<T> resetter) {
    return new e_2<>(pool, factory, resetter);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  private static <T> g_2<T> c() {
    return (g_2<T>) c;
  }

  @NonNull
  public static <T extends f_2> Pools.Pool<T> d(int size, @NonNull d_2<T> factory) {
    return a(new Pools.SimplePool<T>(size), factory);
  }

  @NonNull
  public static <T extends f_2> Pools.Pool<T> e(
      int size, @NonNull d_2<T> factory) {
    return a(new Pools.SynchronizedPool<T>(size), factory);
  }

  /**
   * Returns a new pool of ArrayLists that holds up to {@link #b} lists.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> f() {
    // Uses the default capacity of 20 lists.
    return g(b);
  }

  /**
   * Returns a new pool of ArrayLists that holds up to the given number of lists. Lists are
   * cleared before they are returned to the pool.
   *
   * @param minSize The number of lists the pool can hold.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> g(int minSize) {
    return b(
        new Pools.SynchronizedPool<List<T>>(minSize),
        new d_2<List<T>>() {
          @NonNull
          @Override
          public List<T> a() {
            return new ArrayList<T>();
          }
        },
        new g_2<List<T>>() {
          @Override
          public void a(@NonNull List<T> object) {
            // Cleared on release, so a list taken from the pool always starts empty.
            object.clear();
          }
        });
  }

  /**
   * Wraps a pool. It creates through the factory when the pool yields null, and runs the resetter
   * on every release.
   */
  private static final class e_2<T> implements Pools.Pool<T> {
    private final d_2<T> a;
    private final g_2<T> b;
    private final Pools.Pool<T> c;

    e_2(
        @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory, @NonNull g_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T acquire() {
      T result = c.acquire();
      if (result == null) {
        result = a.a();
        if (Log.isLoggable(a_2.a, Log.VERBOSE)) {
          String message = "Created new " + result.getClass();
        }
      }
      // Marks the object live, so the verifier's c() passes while the caller holds it.
      if (result instanceof f_2) {
        ((f_2) result).j().b(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // The flag and the reset are applied before the offer, so they happen even if the wrapped
      // pool refuses the instance.
      if (instance instanceof f_2) {
        ((f_2) instance).j().b(true /*isRecycled*/);
      }
      b.a(instance);
      return c.release(instance);
    }
  }

  public interface f_2 {
    @NonNull
    c_2 j();
  }

  /**
   * Resets objects before they are returned to the pool.
   */
  public interface g_2<T> {
    public void a(@NonNull T object);
  }

  // Public API.
  @SuppressWarnings({"WeakerAccess", "unused"})
  public interface d_2<T> {
    T a();
  }
}
