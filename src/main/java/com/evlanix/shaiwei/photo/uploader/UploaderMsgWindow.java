/*
 * Shows upload progress in a full-screen popup: a circular bar with a percentage, a line with the
 * failed count, and a cancel button. The cancel button forwards to the FutureOperator given to
 * setOperator, and does nothing until one is set. The constructor calls createView, which finds
 * the views the setters write to, so they work once the window exists.
 */
package com.evlanix.shaiwei.photo.uploader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlanix.android.gui.CircleProgressBar;
import com.evlanix.shaiwei.R;

public class UploaderMsgWindow extends PopupWindow{
	Context mContext;
	CircleProgressBar progressBar;
	TextView failedText;
	Button cancelBtn;
	FutureOperator operator;
	final String failedFormat;
	final String Percent_String = "%";
	public UploaderMsgWindow(Context context) {
		super(context);
		mContext = context;
		// Format string that receives the failure count in setFailedCnt.
		failedFormat = context.getString(R.string.upload_photo_failed_string);
		setOutsideTouchable(false);
		setContentView(createView());
        this.setAnimationStyle(android.R.style.Animation_Toast);
        // A half-transparent black backdrop that covers the whole screen, because of the
        // MATCH_PARENT layout below.
        this.setBackgroundDrawable(new ColorDrawable(0x7f000000));  
        this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@SuppressLint("InflateParams")
	protected View createView(){
		View window = LayoutInflater.from(mContext).inflate(R.layout.dialog_uploading_photo, null);
		progressBar = (CircleProgressBar) window.findViewById(R.id.circleProgressBar);
		failedText = (TextView) window.findViewById(R.id.failedTextView);

		cancelBtn = (Button) window.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doCancel();
			}
		});
		
		return window;
	}
	
	protected void doCancel(){
		if(operator != null){
			// The label changes before operator.cancel is called, and the button stays enabled.
			cancelBtn.setText("正在取消");
			operator.cancel();
		}
	}
	
	public void show(View parent){
		// Any exception from showAtLocation is printed and swallowed, so the caller carries on.
		try{
			super.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void setOperator(FutureOperator operator){
		this.operator = operator;
	}
	
	public void setProgress(Float progress){
		progressBar.setProgress(progress);
		// A fraction is shown as a rounded percent: 0.456 becomes "46%".
		progressBar.setText(String.valueOf(Math.round(progress*100))+Percent_String);
	}
	
	public void setFailedCnt(int failedCnt){
		// Zero or less uses GONE, so the line takes no space at all.
		if(failedCnt>0){
			failedText.setVisibility(View.VISIBLE);
			failedText.setText(String.format(failedFormat, failedCnt));
		}
		else{
			failedText.setVisibility(View.GONE);
		}
		
	}
}
