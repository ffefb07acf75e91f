/*
 * Holds a named album: its list of Photos, a name, and a count kept apart from the list size. The
 * two can differ unless callers keep them in step.
 */
package com.evlanix.shaiwei.photo;

import java.util.ArrayList;
import java.util.List;

public class Albums {
    private List<Photos> mPhotos = new ArrayList<Photos>();
    private String mName;
    private int mCount;

    public Albums() {}

    public Albums(String name, int count) {
        mName = name;
        mCount = count;
    }


    public List<Photos> getPhotos() {
        return mPhotos;
    }
    public void setPhotos(List<Photos> photos) {
        mPhotos = photos;
    }
    public String getName() {
        return mName;
    }
    public void setName(String name) {
        mName = name;
    }
    public int getCount() {
        return mCount;
    }
    public void setCount(int count) {
        mCount = count;
    }
    /**
     * Uses the first photo's path as the thumbnail. An empty album gives null, which AlbumsAdapter
     * treats as no image.
     */
    public String getThumbnailPath() {
    	if(mPhotos.size() == 0){
    		return null;
    	}
        return mPhotos.get(0).getPath();

    }
    @Override
    public String toString() {
        return "PhotoAibum [name=" + mName + ", count=" + mCount + ", bitList=" + mPhotos + "]";
    }
}
