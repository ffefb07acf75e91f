/*
 * Callback for a list item click, receiving the clicked item's data object.
 */
package com.evlanix.shaiwei.listeners;

public interface OnBaseListItemClickListener {
    public void onClick(Object data);
}
