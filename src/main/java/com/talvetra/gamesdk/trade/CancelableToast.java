/*
 * Toast shower that centers its toast, stretches short durations for longer text, and cancels the
 * toast when used as a click listener.
 */
package com.talvetra.gamesdk.trade;

import android.os.Build;
import android.view.Gravity;
import android.view.View;

class CancelableToast extends ToastShower implements View.OnClickListener{
	@Override
	protected void createToast(){
		super.createToast();
		toast.setGravity(Gravity.CENTER, -1, 0);
	}
	
	static CancelableToast create(){
		CancelableToast toaster = new CancelableToast();
		toaster.createToast();
		return toaster;
	}
	
	@Override
	void showTextFor(String text, boolean isNew, int duration){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			toast.cancel();
		}
		
		if(isNew){
			createToast();
		}
		toast.setText(text);
		
		// Example: a 10-character text with LENGTH_SHORT is shown with LENGTH_LONG, while a
		// 9-character text keeps LENGTH_SHORT.
		if(text != null && text.length() > 9 && duration == android.widget.Toast.LENGTH_SHORT){
			toast.setDuration(android.widget.Toast.LENGTH_LONG);
		}else{
			toast.setDuration(duration);
		}
		toast.show();
	}

	@Override
	public void onClick(View v) {
		toast.cancel();
	}
}
