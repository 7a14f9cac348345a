/*
 * Holds one lazily created executor for the whole process, whose threads are named per task
 * through NamedThreadFactory.
 */
package camera.engineer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager
{
  private static volatile ThreadPoolManager instance;
  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  /**
   * For example, 8 processors give min(7, 4) = 4 core threads and a maximum of 17. Two processors
   * give min(1, 4) = 1, which is raised to 2.
   */
  private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
  private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
  private NamedThreadFactory threadFactory = new NamedThreadFactory(this);
  /**
   * The queue is unbounded, so once the core threads are busy, tasks wait in the queue.
   */
  private final ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue(), this.threadFactory);

  private ThreadPoolManager()
  {
    // Core threads also end after 5 idle seconds, so an idle pool can shrink to no threads.
    this.executor.allowCoreThreadTimeOut(true);
  }

  public static ThreadPoolManager getInstance()
  {
    // Double-checked locking: the volatile field makes the fully built instance visible to other
    // threads.
    if (instance == null)
      synchronized (ThreadPoolManager.class) {
        if (instance == null) {
          instance = new ThreadPoolManager();
        }
      }
    return instance;
  }

  public void execute(Runnable runnable, String threadName) {
    // The name reaches a thread only if the executor creates a new one for this task. A task run
    // on an existing thread keeps that thread's name.
    this.threadFactory.setThreadName(threadName);
    this.executor.execute(runnable);
  }
}
