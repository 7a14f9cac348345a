/*
 * Names each new thread after the last name given to setThreadName, falls back to a fixed name if
 * none was given, and starts every thread at normal priority.
 */
package camera.engineer;

import java.util.concurrent.ThreadFactory;

import app.log.Logger;

class NamedThreadFactory
  implements ThreadFactory
{
  String threadName = null;

  NamedThreadFactory(ThreadPoolManager manager)
  {
  }

  final void setThreadName(String name) {
    Logger.verbose("CameraThreadExector", new StringBuilder().append("thread name: ").append(name).toString());
    this.threadName = name;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    // The fallback is stored in threadName, so later threads keep it until setThreadName is called
    // again.
    if (this.threadName == null) {
      Logger.error("CameraThreadExector", "thread name is null");
      this.threadName = "CameraThreadExector";
    }
    Thread thread = new Thread(runnable, this.threadName);
    thread.setPriority(Thread.NORM_PRIORITY);
    return thread;
  }
}
