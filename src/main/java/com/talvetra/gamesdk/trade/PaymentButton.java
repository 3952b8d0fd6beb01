/*
 * A compound row for choosing a payment, inflated from a layout resolved by name, with left text,
 * a promotion label and an optional sub-checkbox. The checkbox follows the row's selected state:
 * clicking its area toggles it only while the row is selected, and deselecting the row unchecks
 * it. The text setters hide their TextView when given null text or a non-positive resource id.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;

public class PaymentButton extends LinearLayout{
	private TextView leftText;
	private TextView rightText;
	private TextView promotionText;
	private Context context;
	private int layoutId;
    private View checkboxLayout;
    private CheckBox subCheckBox;
    private TextView subDesText;

	public PaymentButton(Context context) {
		super(context);
		// initViews reads both layoutId and context, so they must be set before it is called.
		this.layoutId = MResource.getIdByName(context, "layout", "mdk_common_payment_button");
		this.context = context;
		initViews();
	}

	public PaymentButton(Context context, AttributeSet attribute) {
		super(context, attribute);
		this.layoutId = MResource.getIdByName(context, "layout", "mdk_common_payment_button");
		this.context = context;
		initViews();
	}

	
	private void initViews() {

		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	
		
		// attachToRoot true makes the inflated layout a child of this LinearLayout, so the
		// findViewById calls below search inside it.
		inflater.inflate(layoutId, this, true);
		
		leftText=(TextView) findViewById(MResource.getIdByName(context, "id", "tv_left"));
	    rightText=(TextView) findViewById(MResource.getIdByName(context, "id", "tv_right"));
	    promotionText=(TextView) findViewById(MResource.getIdByName(context, "id", "tv_promotion"));//标签Text
	    checkboxLayout = findViewById(MResource.getIdByName(context, "id", "layout_checkbox_sub"));//checkbox区域
	    subCheckBox = (CheckBox) findViewById(MResource.getIdByName(context, "id", "cb_sub"));//checkbox
	    this.subDesText = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_sub_des"));//checkbox旁边文字
	    
	    checkboxLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 只有按钮被选中时才允许切换勾选状态
				if (isSelected()) {
					subCheckBox.toggle();
				}
			}
		});

	}

	public void setLeftText(CharSequence text) {
	  
	    if (text == null) {
	    	leftText.setVisibility(View.GONE);
		} else {
			leftText.setVisibility(View.VISIBLE);
			leftText.setText(text);
		}
	}
	
	public void setLeftText(int strid) {
		  
	    // Zero and negative ids hide the view instead of calling getString, which would throw
	    // Resources.NotFoundException for an invalid id.
	    if (strid <= 0) {
	    	leftText.setVisibility(View.GONE);
		} else {
			leftText.setVisibility(View.VISIBLE);
			leftText.setText(getContext().getString(strid));
		}
	}
	
	public boolean getSubChecked(){
		return subCheckBox.isChecked();
	}
	public void setPromotionText(CharSequence text){
		if (text == null) {
	    	promotionText.setVisibility(View.GONE);
		} else {
			promotionText.setVisibility(View.VISIBLE);
			promotionText.setText(text);
		}
	}
	public void setPromotionText(int strid){
		if (strid <= 0) {
	    	promotionText.setVisibility(View.GONE);
		} else {
			promotionText.setVisibility(View.VISIBLE);
			promotionText.setText(getContext().getString(strid));
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Unchecking on deselection keeps a checked sub-option from staying set on a row that is
		// no longer chosen.
		if (!selected && subCheckBox.isChecked()) {
			subCheckBox.toggle();
		}
		
	}
	
	/**
	 * 显示或隐藏勾选区域，显示时默认勾选
	 * @param show
	 */
	public void setCheckLayoutVisible(boolean show){        
		// Hiding the area leaves the checkbox as it is, so getSubChecked can still return true
		// afterwards.
		checkboxLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		
		if (show) {
			subCheckBox.setChecked(true);
		}
	}
	
	/**
	 * A disabled area no longer receives clicks, so its toggle listener is not reached even while
	 * the row is selected.
	 */
	public void setCheckLayoutEnable(boolean isEnable){
		checkboxLayout.setEnabled(isEnable);
	}
	
	/**
	 * 设置勾选框旁的说明文字
	 * @param des
	 */
	public void setSubDes(String des){
		subDesText.setText(des);
	}

}
