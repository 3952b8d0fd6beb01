/*
 * Builds the list of payment options for one product and payer, then filters it on request. The
 * constructor always adds AlipayPay, MomoPayMethod and UPPay, and adds each of eight further
 * methods only when RegexpUtils.regexPayment accepts its pattern name. getAvailablePayments
 * returns the available methods that are not recommended, and getRecommendedPayment returns the
 * first available recommended one, so in a given state a method appears in at most one of them.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.RegexpUtils;

import java.util.ArrayList;
import java.util.List;

class PaymentManager {

	Product product = null;
	PayMethod recommendedPayment = null;
	List<PayMethod> payments = null;
	/**
	 * Reused and cleared on each getAvailablePayments call, so a list returned earlier changes on
	 * the next call.
	 */
	List<PayMethod> availablePayments = null;
	List<PayMethod> unusedPayments = null;
	Handler handler = null;
	Context context = null;
	Log4Android logger = new Log4Android(this);

	public PaymentManager(Product product, PayerInfo payer, Ploy ploy, Handler handler, Activity context) {
		this.product = product;
		this.payments = new ArrayList<PayMethod>();
		availablePayments = new ArrayList<PayMethod>();
		unusedPayments = new ArrayList<PayMethod>();
		this.handler = handler;
		this.context = context;
		initPayments(product, payer, ploy, handler, context);
	}

	/**
	 * This order is the order both getters scan, so it decides which recommended method is picked
	 * first.
	 */
	private void initPayments(Product product, PayerInfo payer, Ploy ploy, Handler handler, Context context) {
		payments.add(new AlipayPay(product, payer, ploy, handler, context));
		payments.add(new MomoPayMethod(product, payer, ploy, handler));
		payments.add(new UPPay(product, payer, ploy, handler, context));
		addPayment("MMPay", 1, product, payer, ploy, handler, context);
		addPayment("UnipayPay", 2, product, payer, ploy, handler, context);
		addPayment("CTEPay", 3, product, payer, ploy, handler, context);
		addPayment("CTEGamePay", 4, product, payer, ploy, handler, context);
		addPayment("MMBasePay", 5, product, payer, ploy, handler, context);
		addPayment("YouyifuPay", 6, product, payer, ploy, handler, context);
		addPayment("UPay", 7, product, payer, ploy, handler, context);
		addPayment("AidongmanPay", 8, product, payer, ploy, handler, context); 

	}

	private void addPayment(String pattern, int type, Product product, PayerInfo payer, Ploy ploy, Handler handler, Context context) {
		// Codes 1 to 8 pick the class; any other code adds nothing even when the pattern matches.
		if (RegexpUtils.regexPayment(this.context, pattern)) {
			switch (type) {
			case 1:
				payments.add(new MMPay(product, payer, ploy, handler, context));
				break;
			case 2:
				payments.add(new UnipayPayment(product, payer, ploy, handler, context));
				break;
			case 3:
				payments.add(new TypayPayMethod(product, payer, ploy, handler, context));
				break;
			case 4:
				payments.add(new EgamePayMethod(product, payer, ploy, handler, context));
				break;
			case 5:
				payments.add(new MMBasePay(product, payer, ploy, handler, context));
				break;
			case 6:
				payments.add(new YoyiPay(product, payer, ploy, handler, context));
				break;
			case 7:
				payments.add(new UPay(product, payer, ploy, handler, context));
				break;
			case 8:
				payments.add(new AidongmanPay(product, payer, ploy, handler, context));
				break;
			default:
				break;
			}
		}
	}

	public List<PayMethod> getAvailablePayments() {
		availablePayments.clear();
		logger.info("mPayments的大小 = " + payments.size());
		for (PayMethod p : payments) {
			// Recommended methods are left out here because getRecommendedPayment returns them
			// separately.
			if (p.isAvailable() && !p.isRecommand()){
				availablePayments.add(p);
			}
		}
		logger.info("支持的数量 = " + availablePayments.size());
		return availablePayments;
	}

	public PayMethod getRecommendedPayment() {
		// Reset first, so if no method is both recommended and available the result is null rather
		// than an earlier pick.
		recommendedPayment = null;
		for (PayMethod p : payments) {
			if (p.isRecommand() && p.isAvailable()) {
				recommendedPayment = p;
				break;
			}
		}
		return recommendedPayment;
	}
}
