/*
 * Back navigation first closes an open floating gallery; otherwise it asks whether to keep the
 * cate. Negative removes it and positive collects it, and any other result leaves the page as is.
 */
package com.evlanix.shaiwei.gui.page;

import android.content.DialogInterface;

import com.evlanix.shaiwei.gui.dialog.WhetherCollectOrDeleteCateDialog;

public class CateDetailDeleteIfNotCollectPage extends CateDetailDeleteIfCancelCollectPage {


	
	@Override
	public boolean onGoPreviousPage() 
	{
		if(sFloatingGallery != null && sFloatingGallery.isShowing())
			sFloatingGallery.closeImmediately();
		else
		{
			WhetherCollectOrDeleteCateDialog dialog = new WhetherCollectOrDeleteCateDialog();
			switch(dialog.doModal())
			{
				case DialogInterface.BUTTON_NEGATIVE://不收藏
					removeCate();
					break;
					
				case DialogInterface.BUTTON_POSITIVE://收藏
					isAutoBackWhenCollected = true;
					// With true, the inherited override skips the delete query and calls
					// CateDetailPage's version.
					updateCollectionForCate(true);
					break;
			}
		}
		
		return true;
	}
}
