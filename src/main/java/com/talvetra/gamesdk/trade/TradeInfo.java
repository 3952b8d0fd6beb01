/*
 * Mutable record of one trade's fee, numbers and signing state.
 */
package com.talvetra.gamesdk.trade;

/**
 * 交易流水信息
 * 
 */
class TradeInfo {
	/**
	 * 交易金额
	 */
	public double fee;
	/**
	 * 交易流水号
	 */
	public String tradeNumber;

	public String ExtendTradeNumber;

	// 签名是否完成
	public boolean signed = false;
	
	// 签名
	public String sign;

	public String signUrl;
}
