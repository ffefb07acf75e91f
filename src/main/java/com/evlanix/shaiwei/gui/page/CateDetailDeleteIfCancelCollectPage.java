package com.evlanix.shaiwei.gui.page;

import android.content.DialogInterface;

import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.gui.dialog.MessageDialog;

/**
 * Cate detail page that asks to delete the cate when collection is cancelled.
 */
public class CateDetailDeleteIfCancelCollectPage extends CateDetailPage {

	@Override
	protected void updateCollectionForCate(boolean cancelCollectCate) 
	{
		// A false argument asks before deleting, and true defers to the base class.
		if(cancelCollectCate == false)
		{
			MessageDialog dlg = new MessageDialog(getActivity(), R.string.query_delete_cate);

			// A result of BUTTON_POSITIVE removes the cate, and any other result does nothing here.
			if(dlg.doModal() == DialogInterface.BUTTON_POSITIVE)
					removeCate();
		}
		else
			super.updateCollectionForCate(cancelCollectCate);
	}

}
