/*
 * Wraps a media Uri with upload and removal flags whose setters return this, so they can be
 * chained. Equality and hashing use only the Uri's string form, so two instances for the same Uri
 * are equal whatever their flags.
 */
package com.evlanix.shaiwei.model;

import android.net.Uri;

public class CateMediaUri {
    public Uri uri;
    public boolean isUploaded;
    public boolean isRemoved;

    public CateMediaUri(Uri uri) {
        this.uri = uri;
    }

    public CateMediaUri isUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
        return this;
    }

    public CateMediaUri isRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
        return this;
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares string forms, so the flags play no part, matching hashCode below.
        return o != null && o.toString().contentEquals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
