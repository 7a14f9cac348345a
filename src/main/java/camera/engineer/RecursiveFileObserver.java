/*
 * Watches a whole directory tree by giving every directory its own DirectoryObserver, since a
 * single FileObserver sees only the direct children of its path. Those observers pass events here
 * with full paths. startWatching walks the tree from the root and starts one observer per
 * directory. onEvent logs eight event kinds and keeps the map current, adding observers for
 * created directories and dropping those of deleted paths. stopWatching stops all of them and
 * discards them. The inherited watch on the root is never started, so events arrive only through
 * DirectoryObserver.
 */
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

public class RecursiveFileObserver extends FileObserver
{
  /**
   * Maps each watched directory path to its observer. The field is null while nothing is watched,
   * and startWatching and stopWatching use that null as their started flag.
   */
  private Map mObservers = null;
  private String rootPath = null;
  /**
   * The same mask goes to every DirectoryObserver, including those made later for newly created
   * directories.
   */
  private int eventMask = 0;

  public RecursiveFileObserver(FileObserverService service, String path)
  {
    this(service, path, FileObserver.ALL_EVENTS);
  }

  public RecursiveFileObserver(FileObserverService service, String path, int mask) {
    super(path, mask);
    this.rootPath = path;
    this.eventMask = mask;
  }

  @Override
  public void onEvent(int event, String path)
  {
    StringBuilder message;
    // Keeps the low twelve bits, so flag bits set above the event code do not hide it. For
    // example, 0x40000100 becomes 256 and is handled as CREATE.
    switch (event & 0xFFF)
    {
    case 2:
      message = new StringBuilder().append("onEvent, RecursiveFileObserver MODIFY: ");
      break;
    case 4:
      message = new StringBuilder().append("onEvent, RecursiveFileObserver ATTRIB: ");
      break;
    case 64:
      message = new StringBuilder().append("onEvent, RecursiveFileObserver MOVED_FROM: ");
      break;
    case 128:
      message = new StringBuilder().append("onEvent, RecursiveFileObserver MOVED_TO: ");
      break;
    case 256:
      // A newly created directory gets observers for itself and all its subdirectories.
      if (new File(path).isDirectory()) {
        // The walk is depth-first on an explicit stack, so deep trees do not use recursion.
        Stack dirStack = new Stack();
        dirStack.push(path);
        while (!dirStack.isEmpty()) {
          String dirPath = (String)dirStack.pop();
          // Skipping paths already in the map prevents a second observer on the same directory.
          if (this.mObservers.containsKey(dirPath))
            continue;
          FileObserver observer = new DirectoryObserver(this, dirPath, this.eventMask);
          observer.startWatching();
          this.mObservers.put(dirPath, observer);
          File[] children = new File(dirPath).listFiles();
          // listFiles returns null when the directory cannot be read or vanished meanwhile. That
          // directory is still watched; it just adds no children.
          if (children == null) continue;
          for (File child : children)
          {
            if ((child.isDirectory()) && (!child.getName().equals(".")) && (!child.getName().equals("..")))
              dirStack.push(child.getAbsolutePath());
          }
        }
      }
      message = new StringBuilder().append("onEvent, RecursiveFileObserver CREATE: ");
      break;
    case 512:
      // A deleted directory loses its observer, so a later CREATE under the same path watches it again.
      FileObserver deletedObserver = (FileObserver)this.mObservers.remove(path);
      if (deletedObserver != null)
        deletedObserver.stopWatching();
      message = new StringBuilder().append("onEvent, RecursiveFileObserver DELETE: ");
      break;
    case 1024:
      message = new StringBuilder().append("onEvent, RecursiveFileObserver DELETE_SELF: ");
      break;
    case 2048:
      message = new StringBuilder().append("onEvent, RecursiveFileObserver MOVE_SELF: ");
      break;
    default:
      // All other event kinds are neither logged nor tracked.
      return;
    }
    Logger.info("FileObserverService", message.append(path).toString());
  }

  @Override
  public void startWatching()
  {
    // A second call does nothing, so a tree is never watched twice.
    if (this.mObservers != null) {
      Logger.debug("FileObserverService", "startWatching, mObservers is not null, so return");
      return;
    }
    this.mObservers = new ArrayMap();
    Stack dirStack = new Stack();
    dirStack.push(this.rootPath);
    while (!dirStack.isEmpty()) {
      String dirPath = (String)dirStack.pop();
      // Every observer is created before any starts; watching begins only in the loop after the
      // walk.
      this.mObservers.put(dirPath, new DirectoryObserver(this, dirPath, this.eventMask));
      File dir = new File(dirPath);
      File[] children = dir.listFiles();
      if (children == null) continue;
      Iterator childIterator = Arrays.asList(children).iterator();
      while (childIterator.hasNext())
      {
        File child = (File)childIterator.next();
        if ((child.isDirectory()) && (!child.getName().equals(".")) && (!child.getName().equals("..")))
          dirStack.push(child.getAbsolutePath());
      }
    }
    Iterator pathIterator = this.mObservers.keySet().iterator();
    while (pathIterator.hasNext()) {
      ((DirectoryObserver)this.mObservers.get((String)pathIterator.next())).startWatching();
    }
    Logger.debug("FileObserverService", "startWatching");
  }

  @Override
  public void stopWatching() {
    if (this.mObservers == null) {
      Logger.debug("FileObserverService", "stopWatching, mObservers is null, so return");
      return;
    }
    Iterator pathIterator = this.mObservers.keySet().iterator();
    while (pathIterator.hasNext()) {
      ((DirectoryObserver)this.mObservers.get((String)pathIterator.next())).stopWatching();
    }
    this.mObservers.clear();
    // Resetting to null lets a later startWatching rebuild the map from the tree as it is then.
    this.mObservers = null;
    Logger.debug("FileObserverService", "stopWatching");
  }
}
