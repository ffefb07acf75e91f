/*
 * Callback that receives the index of a media item whose thumbnail was removed.
 */
package com.evlanix.shaiwei.view.thumbnail;

public interface OnThumbnailRemoveListener {
    void removed(int mediaIndex);
}
