/*
 * Loads the thumbnail of one content URI through a ContentResolver. The size given to the
 * constructor is replaced by the manager's square size when the request is queued through
 * addRequest.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Size;

public class UriThumbnailRequest implements ThumbnailRequest {
    private ContentResolver contentResolver = null;
    private Uri uri = null;
    private Size size = null;

    public UriThumbnailRequest(ContentResolver contentResolver, Uri uri, Size size) {
        this.contentResolver = contentResolver;
        this.uri = uri;
        this.size = size;
    }

    @Override
    public void setSize(Size size) {
        this.size = size;
    }

    @Override
    public Thumbnail execute() {
        Thumbnail thumbnail = null;
        // A missing URI or resolver yields null without touching the resolver. Otherwise a load
        // failure also yields null, through createFromUri.
        if (null != this.uri && null != this.contentResolver) {
            thumbnail = Thumbnail.createFromUri(contentResolver, uri, size);
        }

        return thumbnail;
    }
}
