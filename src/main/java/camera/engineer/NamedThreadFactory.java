package camera.engineer;

import java.util.concurrent.ThreadFactory;

import app.log.Logger;

/**
 * Every thread it creates takes whichever name was set most recently, at normal priority.
 */
class NamedThreadFactory
  implements ThreadFactory
{
  String threadName = null;

  NamedThreadFactory(ThreadPoolManager paramThreadPoolManager)
  {
  }

  final void setThreadName(String paramString) {
    Logger.verbose("CameraThreadExector", new StringBuilder().append("thread name: ").append(paramString).toString());
    this.threadName = paramString;
  }

  @Override
  public Thread newThread(Runnable paramRunnable) {
    if (this.threadName == null) {
      Logger.error("CameraThreadExector", "thread name is null");
      // The fallback name is stored, so it stays in use until setThreadName is called.
      this.threadName = "CameraThreadExector";
    }
    Thread localThread = new Thread(paramRunnable, this.threadName);
    localThread.setPriority(Thread.NORM_PRIORITY);
    return localThread;
  }
}
