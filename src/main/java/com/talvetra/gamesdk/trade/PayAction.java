/*
 * Base type for a deferred action, run by calling perform.
 */
package com.talvetra.gamesdk.trade;

abstract class PayAction{
	
	public abstract void perform();

}
