/*
 * Pays through the Unipay library's payOnline. getSign reads the asset premessable.txt into
 * tradeInfo and passes tradeInfo to PayService.signUniPay; pay() then reads payCode and
 * tradeNumber from tradeInfo. Results arrive through UnipayResultListener and reach the caller's
 * handler as message 2 with trade details, 3 with an error text, or 5 on the listener's third
 * outcome. The method is offered only when a fee is set for Product.TypeUnipay and getSimType
 * returns 2.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;
import com.unicom.dcLoader.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;

class UnipayPayment extends PayMethod{
	Product product = null;
	Ploy ploy = null;
	UnipayTradeInfo tradeInfo = null;
	Context context = null;
	Handler mainHandler = null;
	Handler handler = null;
	PayerInfo payer = null;
	Log4Android logger = new Log4Android(this);
	BugService bugService = null; 

	public UnipayPayment(Product product, PayerInfo payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		this.tradeInfo = new UnipayTradeInfo();
		// A fee of -1.0 makes isAvailable return false.
		this.tradeInfo.fee = product.getCurrentFee(Product.TypeUnipay);
		this.payer = payer;
		this.handler = handler;
		this.context = context;
		bugService = new BugService("table_bug");
		this.mainHandler = new Handler(this.context.getMainLooper());
	}


	class UnipayResultListener implements Utils.UnipayPayResultListener {
		@Override
		public void PayResult(String payCode, int flag, int flag2, String error) {
			// Flag 1 reports success, 2 a send failure with a fixed message, and 3 sets the error
			// flag and sends message 5; other values are ignored, and payCode, flag2 and error are
			// not read.
			switch (flag) {
			case 1:
				sendSuccessMessage();
				break;
			case 2:
				sendErrorMessage("支付短信未发送成功,请检查手机是否欠费,如果设置了短信拦截的功能,请关闭后再尝试支付。");
				break;
			case 3:
				setErrOccured();
				if (handler != null)
					handler.sendEmptyMessage(5);
				break;
			default:
			    break;
			}
		}
	}
	
	@Override
	public boolean isNeedAsync(){
		return mIsPayAsync;
	}

	private byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams
		// and returns the bytes.
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while (true) {
			int len = inStream.read(buffer);
			
			if (len == -1) {
				byte[] data = outStream.toByteArray();
				outStream.close();
				inStream.close();
				return data;
			}
			outStream.write(buffer, 0, len);
		}
	}

	private String readConfigFile() {
		String content = null;
		InputStream is = null;
		byte[] buffer = null;
		try {
			is = context.getAssets().open(
					"premessable.txt");
			buffer = readStream(is);
			// Decoded with the platform's default charset.
			content = new String(buffer);
			return content;
		} catch (Exception e) {
			// configText stays null here, and getSign still goes on to call signUniPay.
			sendErrorMessage("读取联通支付配置失败");
		}
		return content;
	}

	@Override
	public void getSign() {
		tradeInfo.configText = readConfigFile();
		try {
			// MDKException and JSONException each become an error message; other exceptions are
			// not caught here.
			PayService.getInstance().signUniPay(this.product, this.tradeInfo, ploy, this.context);
		} catch (MDKException e) {
			sendErrorMessage("获取数据签名失败");
		} catch (JSONException e) {
			sendErrorMessage("服务器数据解析失败");
		}
	}

	@Override
	public void pay() {
		Utils.getInstances().payOnline(this.context, this.tradeInfo.payCode, "0", this.tradeInfo.tradeNumber, new UnipayResultListener());
	}

	@Override
	public boolean isAvailable() {
		boolean available = false;
		logger.debug("联通金额 = " + tradeInfo.fee);
		// Both tests must pass: a fee of 6.0 with SIM type 2 is available, while a fee of 6.0 with
		// type 1 or a fee of -1.0 with type 2 is not.
		if (tradeInfo.fee != -1.0 && DeviceInfoUtils.getSimType(this.context) == 2) {
			logger.info("为联通卡，返回true");
			available = true;
		}
		return available;
	}

	@Override
	public boolean isRecommand() {
		boolean recommended = false;
		// Recommended only when the payer's recommendation is exactly "unipay" and the method is
		// also available.
		if (!StringUtils.isEmpty(this.payer.getRecommand()) && payer.getRecommand().equals("unipay"))
			recommended = isAvailable();
		return recommended;
	}

	@Override
	public String getFeeStr() {
		// Appends a fixed suffix to the double's default text, so a fee of 6 reads as "6.0" plus
		// the suffix.
		return	tradeInfo.fee+"元";
	}

	@Override
	public String getDisplayStr() {
		return "联通话费";
	}
	
	public void sendSuccessMessage() {
		Intent data = new Intent();
		data.putExtra("product_id", this.product.productId);
		data.putExtra("trade_number", this.tradeInfo.tradeNumber);
		// The channel goes out as the int 4 here, while sendErrorMessage puts the string "unipay"
		// under the same key.
		data.putExtra("trade_channel", 4);
		// The extended trade number is added only when it is not empty.
		if (!StringUtils.isEmpty(this.tradeInfo.ExtendTradeNumber))
			data.putExtra("trade_extendnumber", this.tradeInfo.ExtendTradeNumber);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = data;
		if (this.handler != null)
			this.handler.sendMessage(msg);
	}
	
	public void sendErrorMessage(String errorMsg) {
		// The error flag and the bug-log row with code "51007" are written even when there is no
		// handler; only the message itself needs a non-null handler.
		setErrOccured();
		DBManager.insertDBbugLog(bugService, 0, "unipay", "51007", errorMsg);
		if (this.handler != null) {
			Intent data = new Intent();
			data.putExtra("trade_number", this.tradeInfo.tradeNumber);
			data.putExtra("trade_channel", "unipay");
			data.putExtra("trade_error_msg", errorMsg);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = data;
			this.handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Adds the pay code read by pay() and the config text set by getSign to the TradeInfo fields.
	 */
	class UnipayTradeInfo extends TradeInfo {
		String payCode;
		public String configText;
	}
}
