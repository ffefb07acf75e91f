/*
 * Represents one photo as an id, a selected flag and a file path that the adapters use to load the
 * image. The (id, flag) constructor leaves the path null, which the adapters treat as having no
 * image.
 */
package com.evlanix.shaiwei.photo;

public class Photos {
	private int mPhotoID;
	private boolean mIsSelected;
	private String mPath;//访问路径
	public Photos(int id, String path){
		mPhotoID = id;
		mIsSelected = false;
		mPath = path;
	}
	public Photos(int id, boolean flag){
		mPhotoID = id;
		mIsSelected = flag;
	}
	
	public String getPath() {
		return mPath;
	}
	public void setPath(String path) {
		this.mPath = path;
	}
	public int getPhotoID() {
		return mPhotoID;
	}
	public void setPhotoID(int photoID) {
		this.mPhotoID = photoID;
	}
	public boolean isSelect() {
		return mIsSelected;
	}
	public void setSelect(boolean select) {
		this.mIsSelected = select;
	}
	
	@Override
	public String toString() {
		return "PhotoItem [photoID=" + mPhotoID + ", select=" + mIsSelected + "]";
	}
}
