package camera.engineer;

import android.os.FileObserver;

/**
 * Watches a single directory and passes its events up to the recursive observer that created it.
 */
class DirectoryObserver extends FileObserver
{
  final RecursiveFileObserver owner;
  private String path = null;

  public DirectoryObserver(RecursiveFileObserver paramRecursiveFileObserver, String paramString, int paramInt)
  {
    super(paramString, paramInt);
    this.owner = paramRecursiveFileObserver;
    this.path = paramString;
  }

  // Forwards the event to the owner with the full path of the affected file.
  @Override
  public void onEvent(int paramInt, String paramString)
  {
    // Events without a file name are dropped, so events about the directory itself never reach the
    // owner.
    if (paramString != null)
    {
      this.owner.onEvent(paramInt, this.path + "/" + paramString);
    }
  }
}
