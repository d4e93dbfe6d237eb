/*
 * Runs background work on a lazily created thread pool whose threads carry an "IxtafenSdk" name
 * prefix. execute checks the current thread's name: work submitted from such a thread runs inline
 * on it, and anything else goes to PoolDispatcher.
 */
package com.ixtafen.lib.core.util;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkExecutor {
  private static PoolDispatcher dispatcher = new PoolDispatcher();
  private static Dispatcher fallback = null;

  /**
   * Runs the task inline when already on an SDK worker thread, otherwise dispatches it.
   */
  public static void execute(Runnable r) {
    if(dispatcher != null) {
      // Any thread whose name starts with the prefix counts, and nested submissions run
      // synchronously, so the caller blocks until they finish.
      if (Thread.currentThread().getName().startsWith("IxtafenSdk")) {
        r.run();
      } else {
        dispatcher.dispatch(r);
      }
    } else if (fallback != null) {
      fallback.dispatch(r);
    } else {
      r.run();
    }
  }

  private static class PoolDispatcher implements Dispatcher {
    private static final AtomicBoolean started = new AtomicBoolean(false);
    private static Executor executor;

    @Override
    public void dispatch(Runnable r) {
      Executor current;
      // The lock ensures only one executor is built even when the first dispatches race.
      synchronized (PoolDispatcher.class) {
        if (!started.getAndSet(true)) {
          // With no core threads and a SynchronousQueue, each task is handed to an idle thread or
          // gets a new one, with no upper bound on thread count; idle threads exit after 30
          // seconds.
          executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
                  new SynchronousQueue<>(), new SdkThreadFactory());
        }
        current = executor;
      }
      current.execute(r);
    }
  }

  private static class SdkThreadFactory implements ThreadFactory {
    AtomicInteger count = new AtomicInteger(1);
    @Override
    public Thread newThread(Runnable r) {
      Thread thread = new Thread(r);
      // Numbering starts at 1, giving "IxtafenSdk-01"; from 100 it grows to three digits. The
      // prefix must match the check in execute.
      thread.setName(String.format(Locale.getDefault(), "IxtafenSdk-%02d",count.getAndIncrement()));
      return thread;
    }
  }

  public interface Dispatcher {

    void dispatch(Runnable r);
  }

}
