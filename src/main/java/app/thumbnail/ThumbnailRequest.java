/*
 * A unit of work that the manager sizes and the handler thread runs to produce a thumbnail or
 * null.
 */
package app.thumbnail;

import android.util.Size;

public interface ThumbnailRequest {
    void setSize(Size size);

    Thumbnail execute();
}
