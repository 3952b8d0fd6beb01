/*
 * Extends MDKPersional with a channel number, 0 by default, and a recommendation string, null
 * until set, which UnipayPayment compares against "unipay".
 */
package com.talvetra.gamesdk.trade;

import com.talvetra.gamesdk.bean.MDKPersional;

class PayerInfo extends MDKPersional {
	
	private int channel = 0;
	private String recommand = null;
	
	public void setChannel(int value){
		channel = value;
	}
	
	public int getChannel(){
		return channel;
	}

	
	public void setRecommand(String recommand) {
		this.recommand = recommand;
	}

	public String getRecommand() {
		return this.recommand;
	}
}
