package com.evlanix.shaiwei.gui.page;

import com.evlanix.shaiwei.gui.dialog.WhetherCollectOrDeleteCateDialog;

public class CateDetailDeleteIfNotCollectPage extends CateDetailDeleteIfCancelCollectPage {


	
	/**
	 * An open floating gallery is closed first. Otherwise the user chooses to collect or delete.
	 * Returns true in every branch.
	 */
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
				case -2://不收藏
					removeCate();
					break;
					
				case -1://收藏
					// Set before the update call so it is already in place while that call runs.
					isAutoBackWhenCollected = true;
					updateCollectionForCate(true);
					break;
			}
		}
		
		return true;
	}
}
