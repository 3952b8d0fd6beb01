/*
 * Holds one product's display and configuration fields, plus a separate fee for each payment
 * channel. Pay method classes read their channel's fee with getCurrentFee and treat -1 as not
 * offered. -1 is both the starting value of every fee and the result for an unknown channel.
 * setFee stores a fee under the same channel constants.
 */
package com.talvetra.gamesdk.trade;

class Product{
	public String productName = "";//商品名
	public String productDesc = "";//商品描述
	public String productId = "";//商品id
	public String extendNumber = "";//扩展信息
	public String app_id = "";
	public String morePayUrl = "";//更多支付方式url
	public String moreInfo = null;//更多支付方式信息
	public int default_channel = 0;//默认支付渠道
	public int iep_switch = 1;
	public String phone = "";//客服电话
	public String phoneMsg = "";//弹出框内容
	public int redirect_comm_switch = 1;//是否强制重定向
	public int pay_bind_account = 1;//是否删除底部绑定支付账号文字
	
	/**
	 * These constants are the channel keys for getCurrentFee and setFee. They must stay distinct,
	 * because duplicate case labels do not compile.
	 */
	public static final int TypeAliPay = 1;
	public static final int TypeMomoPay = 2;
	public static final int TypeMMPay = 4;
	public static final int TypeUnipay = 8;
	public static final int TypeCtePay = 22;
	public static final int TypeGameBasePay = 100;
    public static final int TypeIgamePay = 50;
    public static final int TypeUniBroadbandPay = 296;
    public static final int TypeUppPay = 598;
    public static final int TypeH5Pay = 1298;
    public static final int TypeYouYiFuPay = 4132;
    public static final int TypeUPay = 8264;
    public static final int TypeAidongmanPay = 16534;
	/**
	 * Every fee starts at -1, so a channel counts as unavailable until setFee assigns it a fee.
	 */
	private double aliFee = -1;
	private double momoFee = -1;
	private double mmFee = -1;
	private double unipayFee = -1;
	private double cteFee = -1;
	private double mbaseFee = -1; // 游戏基地支付
	private double igameFee = -1;
	private double unibraodFee = -1;
	private double uppFee = -1;
	private double h5Fee = -1;
	private double youyifuFee = -1;
	private double uPayFee = -1;
	private double aidongmanFee = -1;
	
	/**
	 * Only the product id is set here; every other field keeps its default until it is assigned.
	 */
	public Product(String pid){
		productId = pid;
	}
	
	/**
	 * Example: getCurrentFee(TypeAliPay) returns aliFee, while getCurrentFee(3) matches no case
	 * and returns the initial -1.
	 */
	public double getCurrentFee(int tradeChannel){
		double fee = -1;
		switch (tradeChannel) {
		case TypeAliPay:
			fee = aliFee;
			break;
		case TypeMomoPay:
			fee = momoFee;
			break;
		case TypeMMPay:
			fee = mmFee;
			break;
		case TypeUnipay:
			fee = unipayFee;
			break;
		case TypeCtePay:
			fee = cteFee;
			break;
		case TypeGameBasePay://游戏基地
			fee = mbaseFee;
			break;
		case TypeIgamePay:
			fee = igameFee;
			break;
		case TypeUniBroadbandPay:
			fee = unibraodFee;
			break;
		case TypeUppPay:
			fee = uppFee;
			break;
		case TypeH5Pay:
			fee = h5Fee;
			break;
		case TypeYouYiFuPay:
			fee = youyifuFee;
			break;
		case TypeUPay:
			fee = uPayFee;
			break;
		case TypeAidongmanPay:
			fee = aidongmanFee;
			break;

		default:
			break;
		}
		return fee;
	}
	
	/**
	 * A channel value that matches no case is ignored and no fee changes. Passing -1 as the fee
	 * makes the channel unavailable again.
	 */
	public void setFee(double fee, int tradeChannel){
		switch (tradeChannel) {
		case TypeAliPay:
			aliFee = fee;
			break;
		case TypeMomoPay:
			momoFee = fee;
			break;
		case TypeMMPay:
			mmFee = fee;
			break;
		case TypeUnipay:
			unipayFee = fee;
			break;
		case TypeCtePay:
			cteFee = fee;
			break;
		case TypeGameBasePay:
			mbaseFee = fee;
			break;
		case TypeIgamePay:
			igameFee = fee;
			break;
		case TypeUniBroadbandPay:
			unibraodFee = fee;
			break;
		case TypeUppPay:
			uppFee = fee;
			break;
		case TypeH5Pay:
			h5Fee = fee;
			break;
		case TypeYouYiFuPay:
			youyifuFee = fee;
			break;
		case TypeUPay:
			uPayFee = fee;
			break;
		case TypeAidongmanPay:
			aidongmanFee = fee;
			break;
		default:
			break;
		}
	}

}
