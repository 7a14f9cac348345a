/*
 * Callback with a thumbnail's URI and bitmap; both are null when loading finds nothing.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ThumbnailListener {

    public void onUpdate(Uri uri, Bitmap bitmap);
}
