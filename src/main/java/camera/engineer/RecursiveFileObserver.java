package camera.engineer;

import android.os.FileObserver;
import android.util.ArrayMap;

import com.oplus.engineercamera.FileObserverService;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import app.log.Logger;

/**
 * Watches a directory tree by keeping one DirectoryObserver per directory, keyed by path. Events
 * arrive through those children, since startWatching never starts this object's own watch.
 */
public class RecursiveFileObserver extends FileObserver
{
  private Map mObservers = null;
  private String rootPath = null;
  private int eventMask = 0;

  public RecursiveFileObserver(FileObserverService paramFileObserverService, String paramString)
  {
    this(paramFileObserverService, paramString, FileObserver.ALL_EVENTS);
  }

  public RecursiveFileObserver(FileObserverService paramFileObserverService, String paramString, int paramInt) {
    super(paramString, paramInt);
    this.rootPath = paramString;
    this.eventMask = paramInt;
  }

  @Override
  public void onEvent(int paramInt, String paramString)
  {
    StringBuilder localStringBuilder1;
    // Masking keeps only the event bits. A value with more than one bit set matches no case and is
    // ignored silently.
    switch (paramInt & 0xFFF)
    {
    case 2:
      localStringBuilder1 = new StringBuilder().append("onEvent, RecursiveFileObserver MODIFY: ");
      break;
    case 4:
      localStringBuilder1 = new StringBuilder().append("onEvent, RecursiveFileObserver ATTRIB: ");
      break;
    case 64:
      localStringBuilder1 = new StringBuilder().append("onEvent, RecursiveFileObserver MOVED_FROM: ");
      break;
    case 128:
      localStringBuilder1 = new StringBuilder().append("onEvent, RecursiveFileObserver MOVED_TO: ");
      break;
    case 256:
      // A newly created directory gets observers for itself and all its subdirectories.
      if (new File(paramString).isDirectory()) {
        Stack localStack = new Stack();
        localStack.push(paramString);
        while (!localStack.isEmpty()) {
          String str = (String)localStack.pop();
          // A directory that is already watched is skipped, so a repeated CREATE does not add a
          // second observer.
          if (this.mObservers.containsKey(str))
            continue;
          FileObserver localFileObserver = new DirectoryObserver(this, str, this.eventMask);
          localFileObserver.startWatching();
          this.mObservers.put(str, localFileObserver);
          File[] arrayOfFile = new File(str).listFiles();
          // listFiles gives null for an unreadable directory; that directory is still watched but
          // not descended.
          if (arrayOfFile == null) continue;
          for (File localFile : arrayOfFile)
          {
            if ((localFile.isDirectory()) && (!localFile.getName().equals(".")) && (!localFile.getName().equals("..")))
              localStack.push(localFile.getAbsolutePath());
          }
        }
      }
      localStringBuilder1 = new StringBuilder().append("onEvent, RecursiveFileObserver CREATE: ");
      break;
    case 512:
      // A deleted directory loses its observer, so a later CREATE under the same path watches it again.
      FileObserver localDeletedObserver = (FileObserver)this.mObservers.remove(paramString);
      if (localDeletedObserver != null)
        localDeletedObserver.stopWatching();
      localStringBuilder1 = new StringBuilder().append("onEvent, RecursiveFileObserver DELETE: ");
      break;
    case 1024:
      localStringBuilder1 = new StringBuilder().append("onEvent, RecursiveFileObserver DELETE_SELF: ");
      break;
    case 2048:
      localStringBuilder1 = new StringBuilder().append("onEvent, RecursiveFileObserver MOVE_SELF: ");
      break;
    default:
      return;
    }
    Logger.info("FileObserverService", localStringBuilder1.append(paramString).toString());
  }

  @Override
  public void startWatching()
  {
    // A second start does nothing; stopWatching must run first to rebuild the tree.
    if (this.mObservers != null) {
      Logger.debug("FileObserverService", "startWatching, mObservers is not null, so return");
      return;
    }
    this.mObservers = new ArrayMap();
    Stack localStack = new Stack();
    localStack.push(this.rootPath);
    // Depth-first walk with an explicit stack. The root is keyed by rootPath as given, and
    // subdirectories by their absolute paths.
    while (!localStack.isEmpty()) {
      String str1 = (String)localStack.pop();
      this.mObservers.put(str1, new DirectoryObserver(this, str1, this.eventMask));
      File localFile = new File(str1);
      File[] arrayOfObject = localFile.listFiles();
      if (arrayOfObject == null) continue;
      Iterator localIterator = Arrays.asList(arrayOfObject).iterator();
      while (localIterator.hasNext())
      {
        File localFile1 = (File)localIterator.next();
        if ((localFile1.isDirectory()) && (!localFile1.getName().equals(".")) && (!localFile1.getName().equals("..")))
          localStack.push(localFile1.getAbsolutePath());
      }
    }
    // Watching starts only after the whole tree has been collected.
    Iterator localIterator1 = this.mObservers.keySet().iterator();
    while (localIterator1.hasNext()) {
      ((DirectoryObserver)this.mObservers.get((String)localIterator1.next())).startWatching();
    }
    Logger.debug("FileObserverService", "startWatching");
  }

  @Override
  public void stopWatching() {
    if (this.mObservers == null) {
      Logger.debug("FileObserverService", "stopWatching, mObservers is null, so return");
      return;
    }
    Iterator localIterator = this.mObservers.keySet().iterator();
    while (localIterator.hasNext()) {
      ((DirectoryObserver)this.mObservers.get((String)localIterator.next())).stopWatching();
    }
    this.mObservers.clear();
    // Setting the map to null lets a later startWatching rescan the tree as it is at that time.
    this.mObservers = null;
    Logger.debug("FileObserverService", "stopWatching");
  }
}
