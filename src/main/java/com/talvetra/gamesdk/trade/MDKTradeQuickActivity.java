/*
 * Loads quick-pay info for the product named in the launch intent, then lets a PaymentManager
 * built from the returned Product, PayerInfo and Ploy list the available methods. The item at
 * selectedIndex is performed at once: it requests a signature, and the signed PayMethod either
 * pays directly or goes through an async pay task. Results come back on the main thread through
 * the handler given to PaymentManager and through onActivityResult. A failure can open a retry
 * dialog that relaunches quick pay or opens the full payment screen. keyType, read from the
 * intent, picks both the theme and whether the layout is shown.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.StatisticsLogHttpManager;
import com.talvetra.gamesdk.http.UploadErrorTradeNoHttpManager;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.RegexpUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick-pay screen. It loads payment info for one product, lists the available methods and
 * immediately starts the selected one. Outcomes go out as "com.talvetra.gamesdk.TRADE" broadcasts
 * restricted to this app's package, except a failed info request, which uses setResult.
 */
public class MDKTradeQuickActivity extends AsyncTaskActivity implements BindAccountDialog.BindPageCallback {

    /**
     * Required; an empty value makes initProduct broadcast ACTION_PARAMS and finish before any
     * request is sent.
     */
    private String productId = null;
    /**
     * Optional; it is copied into product.extendNumber and handed back to MDKTrade when quick pay
     * is relaunched or the full pay screen is opened.
     */
    private String tradeNo = null;
    private Log4Android logger = new Log4Android(this);
    Product product = null;
    PayerInfo payer = null;
    Ploy ploy = null;
    /**
     * Rebuilt by loadPaymentItems after the pay info arrives, with one PaymentItemAdapter per
     * available PayMethod.
     */
    List<PayAction> paymentItems = new ArrayList<>();
    List<PaymentButton> paymentButtons = new ArrayList<>();
    PaymentManager paymentProvider = null;

    /**
     * This class only reads it, so the first available method is always the one performed.
     */
    private int selectedIndex = 0;

    private RelativeLayout quickTradeLayout = null;

    public static final int GOTO_MDKTRADE_ACTIVITY = 1110;

    /**
     * Stays -1 when the intent has no KEY_TYPE; the COMMTRADE flag hides the UI, and -1 enables
     * the signing message in perform.
     */
    private int keyType = -1;

    public static final String KEY_TYPE = "key_type";

    protected static final int THREADING_NOTIFIER = 111;

    private BindAccountDialog bindAccountDialog;

    /**
     * Dispatches payment outcomes by msg.what: 1 paid, 2 SMS payment in progress, 3 failed, 5
     * canceled. Cases 1 and 2 need bindAccountDialog, which onCreate creates in initPayDialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Broadcasts the success intent only when one was attached, but checks the bind
                // prompt either way.
                case 1:
                    if (msg.obj != null && (msg.obj instanceof Intent)) {
                        Intent data = (Intent) msg.obj;
                        data.setAction("com.talvetra.gamesdk.TRADE");
                        data.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_PAY_SUCCESS);
                        data.setPackage(getPackageName());
                        sendBroadcast(data);
                        logger.info("data是否为空 " + msg.obj);
                    }
                    bindAccountDialog.checkBindPrompt(MDKTradeQuickActivity.this, product.pay_bind_account);
                    break;
                case 2:
                    if (msg.obj != null && (msg.obj instanceof Intent)) {
                        Intent data = (Intent) msg.obj;
                        data.setAction("com.talvetra.gamesdk.TRADE");
                        data.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_SMS_PAYING);
                        data.setPackage(getPackageName());
                        sendBroadcast(data);
                    }
                    bindAccountDialog.checkBindPrompt(MDKTradeQuickActivity.this, product.pay_bind_account);
                    break;
                // Only redirect_comm_switch 2 leads to the retry dialog; any other value, or a
                // null product, reports failure and closes the screen.
                case 3:
                    // 开关为 2 时弹框引导到其他充值方式
                    if (product != null && product.redirect_comm_switch == 2) {
                        new StatisticsLogHttpManager().uploadStatisLog(MDKTradeQuickActivity.this, true, "2", "3", "page_type", "8");
                        showRetryDialog();
                        if (msg.obj != null && (msg.obj instanceof Intent)) {
                            Intent data = (Intent) msg.obj;
                            String channel = data.getStringExtra("trade_channel");
                            String tradeNo = data.getStringExtra("trade_number");
                            String errorMsg = data.getStringExtra("trade_error_msg");
                            // The failed trade number is uploaded only when the intent carried
                            // one.
                            if (!StringUtils.isEmpty(tradeNo)) {
                                uploadErrorTradeNo(channel, tradeNo, errorMsg);
                            }

                        }
                    } else {
                        cancelTrade();
                    }
                    break;
                // Builds a fresh intent because nothing is attached for a cancel, then closes the
                // screen.
                case 5: {
                    Intent data = new Intent();
                    data.setAction("com.talvetra.gamesdk.TRADE");
                    data.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_CANCELED);
                    data.setPackage(getPackageName());
                    sendBroadcast(data);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void uploadErrorTradeNo(String channel, String tradeNo, String errorMsg) {
        new UploadErrorTradeNoHttpManager().uploadErrorTradeNo(channel, tradeNo, errorMsg);
    }

    /**
     * 通知支付失败并关闭页面
     */
    private void cancelTrade() {
        Intent data = new Intent();
        data.setAction("com.talvetra.gamesdk.TRADE");
        data.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_PAY_FAILED);
        data.setPackage(getPackageName());
        sendBroadcast(data);
        finish();
    }

    /**
     * Answers the quick-pay info request; on success the filled product, payer and ploy feed a new
     * PaymentManager before the methods are shown.
     */
    HttpCallBack<Object> productCallback = new HttpCallBack<Object>() {
        @Override
        public void doSucess(Object obj, String... msgs) {
            paymentProvider = new PaymentManager(product, payer, ploy, handler, MDKTradeQuickActivity.this);
            showPayments();
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            // Uses the MDKException code only when it is positive; otherwise, or for any other
            // exception, the code is 40100. For example, an MDKException with code 0 gives 40100
            // and keeps its own message.
            String emsg = "";
            int resultCode = 0;
            if (error instanceof MDKException) {
                MDKException mdkException = (MDKException) error;
                if (mdkException.getErrorCode() > 0) {
                    resultCode = mdkException.getErrorCode();
                } else {
                    resultCode = 40100;
                }
                emsg = error.getMessage();
            } else {
                resultCode = 40100;
                emsg = "获取支付信息失败";
            }

            Intent data = new Intent();
            data.putExtra("emsg", emsg);
            data.putExtra("product_id", productId);

            setResult(resultCode, data);

            finish();
        }

        @Override
        public void doCancel() {

        }
    };

    /**
     * Receives the signature result requested by PaymentItemAdapter.perform; a failure or cancel
     * does nothing here.
     */
    HttpCallBack<PayMethod> paymentCallback = new HttpCallBack<PayMethod>() {

        @Override
        public void doSucess(PayMethod payment, String... msgs) {
            onPaymentResult(payment, msgs);
        }

        @Override
        public void doFailure(Exception error, int errorCode) {

        }

        @Override
        public void doCancel() {

        }

        // A payment that reports an error is dropped silently. One that needs no confirmation pays
        // at once; otherwise a dialog shows the fee, and only its positive button starts the
        // payment.
        public void onPaymentResult(final PayMethod payment, String... msgs) {
            if (!payment.isErrOccured()) {
                if (!payment.isNeedConfirm()) {
                    startPayment(payment);

                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MDKTradeQuickActivity.this);
                String message = "确定要支付" + payment.getFeeStr() + "吗?";
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPayment(payment);
                    }
                };
                builder.setTitle("提示").setMessage(message)
                        .setPositiveButton("确定", listener)
                        .setNegativeButton("取消", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    @SuppressLint("NewApi")
    private void showRetryDialog() {
        // Shown after a failure when redirect is enabled. Canceling it, or tapping tv_cancel,
        // reports failure and closes the screen; the other two buttons relaunch quick pay or open
        // the full payment screen.
        final Dialog dialog = new Dialog(this,
                MResource.getIdByName(this, "style", "mdk_update_dialog"));

        LayoutInflater inflater = LayoutInflater.from(this);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

                cancelTrade();
            }
        });
        View dialogLayout = inflater.inflate(
                MResource.getIdByName(this, "layout", "mdk_dialog_tryotherpay"), null);
        TextView tv_cancel = (TextView) dialogLayout.findViewById(MResource.getIdByName(this, "id", "tv_cancel"));
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                cancelTrade();
            }
        });
        Button tryOtherWayButton = (Button) dialogLayout.findViewById(MResource.getIdByName(this, "id",
                "pay_try_other_way"));
        ImageView dividerLine = (ImageView) dialogLayout.findViewById(MResource.getIdByName(this, "id", "driver_line"));
        Button tryAgainButton = (Button) dialogLayout.findViewById(MResource.getIdByName(this, "id",
                "pay_try_again"));

        // The retry button and its divider are hidden once the click-again flag is set, so this
        // screen offers retry only while the flag is unset.
        if (DeviceInfoUtils.isClickAgain()) {
            tryAgainButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }

        tryAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before relaunching, so a later failure dialog leaves out the
                // retry button.
                DeviceInfoUtils.setClickAgain(true);
                dialog.dismiss();

                // finish is reached only when gotoPay does not throw; on MDKException the screen
                // stays open with the dialog already dismissed.
                try {
                    MDKTrade.getInstance().gotoPay(productId, tradeNo, MDKTradeType.QUICKTRADE, MDKTrade.getInstance().getTradeCallBack(), MDKTradeQuickActivity.this);
                    finish();
                } catch (MDKException e) {
                    e.printStackTrace();
                }
            }
        });
        tryOtherWayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // 上传其他支付方式对应的埋点统计
                new StatisticsLogHttpManager().uploadStatisLog(MDKTradeQuickActivity.this, true, "4", "1");

                Intent intent = MDKTrade.getInstance().getPayIntent(productId, tradeNo, MDKTradeQuickActivity.this);
                startActivity(intent);
                finish();
            }
        });

        dialog.setContentView(dialogLayout);
        // The dialog is skipped when the activity is already finishing, so it is never attached to
        // a closing window.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * submitOrder runs off the main thread; any exception is only printed.
     */
    class PaymentThread extends Thread {
        TypayPayMethod payment = null;
        PaymentThread(TypayPayMethod payment) {
            this.payment = payment;
        }

        @Override
        public void run() {
            try {
                payment.submitOrder();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Used for async payments started by startPayment; only a failure reacts, with a long toast.
     */
    HttpCallBack<Object> payFailCallback = new HttpCallBack<Object>() {

        @Override
        public void doSucess(Object obj, String... msgs) {

        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            Toast.makeText(MDKTradeQuickActivity.this, "支付失败...", Toast.LENGTH_LONG).show();
        }

        @Override
        public void doCancel() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate creates the window, or it would not apply.
        initTheme();
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_trade_quick"));

        initProduct();
        // initProduct finishes the activity when the product id is missing; returning here avoids
        // requesting pay info for it.
        if (isFinishing()) {
            return;
        }
        requestPaymentInfo();
        initPayDialog();
    }

    private void initPayDialog() {
        bindAccountDialog = new BindAccountDialog(this, MResource.getIdByName(this, "style", "mdk_update_dialog"));
        bindAccountDialog.setCallback(this);
    }

    /**
     * 初始化界面主题
     */
    private void initTheme() {
        keyType = getIntent().getIntExtra(KEY_TYPE, -1);
        if (keyType == MDKTradeType.COMMTRADE.getFlag()) {
            // COMMTRADE runs with no visible UI at all.
            setTheme(android.R.style.Theme_NoDisplay);// 隐藏contentview;
        } else {
            setTheme(MResource.getIdByName(this, "style", "Theme.Transparent"));
        }
    }

    private void initProduct() {
        quickTradeLayout = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "quick_trade_rl"));

        // Read again here because this runs after the layout is inflated, so the flag can also
        // hide quick_trade_rl.
        keyType = getIntent().getIntExtra(KEY_TYPE, -1);
        if (keyType == MDKTradeType.COMMTRADE.getFlag()) {
            quickTradeLayout.setVisibility(View.GONE);
        } else {
            quickTradeLayout.setVisibility(View.VISIBLE);
        }

        productId = getIntent().getStringExtra("key_product_id");
        // No return follows finish, so the product is still built from the empty id, but onCreate
        // stops right after.
        if (StringUtils.isEmpty(productId)) {
            Intent data = new Intent();
            data.putExtra("emsg", "参数错误");
            data.setAction("com.talvetra.gamesdk.TRADE");
            data.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_PARAMS);
            data.setPackage(getPackageName());
            sendBroadcast(data);
            finish();
        }

        tradeNo = getIntent().getStringExtra("key_trade_no");

        product = new Product(productId);
        // The trade number travels with the product as extendNumber only when one was given.
        if (!StringUtils.isEmpty(tradeNo)) {
            product.extendNumber = tradeNo;
        }
        payer = new PayerInfo();
        ploy = new Ploy();
    }

    private void requestPaymentInfo() {
        if (keyType == -1) {

        }
        // The info request uses an empty loading message; an MDKException is only printed and
        // productCallback is never called.
        try {
            new PayTaskRunner().requestQuickPayinfo(this, productCallback, "", product);
        } catch (MDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no methods the full payment screen opens and this one finishes. Otherwise, including
     * the single-method case, refreshSelection performs the item at selectedIndex. On the empty
     * path refreshSelection still runs but performs nothing.
     */
    private void showPayments() {
        loadPaymentItems(paymentItems, paymentProvider);
        logger.info(paymentItems.size() + "  快捷支付的个数======");
        if (paymentItems.size() == 1) {

        } else if (paymentItems.size() == 0) {
            final Intent intent = MDKTrade.getInstance().getPayIntent(productId, tradeNo, this);
            startActivity(intent);
            finish();
        }
        refreshSelection();
    }

    /**
     * Buttons are highlighted only when the index is in range: index 0 needs at least one button.
     * The item is performed only when the list is non-empty.
     */
    private void refreshSelection() {

        for (PaymentButton button : paymentButtons) {
            button.setSelected(false);
        }

        if (paymentButtons.size() >= selectedIndex + 1) {
            paymentButtons.get(selectedIndex).setSelected(true);
        }

        if (paymentItems.size() > 0) {
            paymentItems.get(selectedIndex).perform();
        }

    }

    private void loadPaymentItems(List<PayAction> container, PaymentManager paymentProvider) {
        // Cleared first, so a repeated load replaces the entries instead of appending duplicates.
        container.clear();
        List<PayMethod> list = paymentProvider.getAvailablePayments();
        logger.debug(list.size() + "=========");
        for (PayMethod payment : list) {
            container.add(new PaymentItemAdapter(payment));
        }
    }

    /**
     * Wraps one PayMethod so that performing it starts a signature request whose result goes to
     * paymentCallback.
     */
    private class PaymentItemAdapter extends PayAction {

        PayMethod payment = null;

        PaymentItemAdapter(PayMethod payment) {
            this.payment = payment;
        }

        PayMethod getPayment() {
            return payment;
        }

        @Override
        public void perform() {
            try {
                // Clears the state that onPaymentResult checks through isErrOccured, so an earlier
                // error does not block this attempt.
                payment.resetErrOccured();
                String loadingMessage = "";
                // Only calls without KEY_TYPE show a loading message while signing.
                if (keyType == -1) {
                    loadingMessage = "获取签名信息,请稍等...";
                }
                new PayTaskRunner().requestSign(MDKTradeQuickActivity.this, paymentCallback, loadingMessage, payment);
            } catch (MDKException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The SMS receiver is unregistered only when regexPayment matches "AidongmanPay".
        if (RegexpUtils.regexPayment(this, "AidongmanPay")) {
            AidongmanPay.unRegisterSMSReceiver();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request 112, result 0 or 2 counts as paid. Every TypayPayMethod gets the order sn,
        // is marked successful and notifies on a background thread. Any other result takes the
        // failure path (message 3), as does no data at all (the user backed out). The method
        // returns without calling super.
        if (requestCode == 112) {
            if (data == null) {
                handler.sendEmptyMessage(3);
                return;
            }
            Bundle bdl = data.getExtras();
            int payResultCode = bdl.getInt("resultCode");
            // With a result of 0 or 2, the order sn is set on every TypayPayMethod in
            // paymentItems, and each one then submits its order on its own PaymentThread.
            if (payResultCode == 0 || 2 == payResultCode) {
                String ordersn = bdl.getString("orderSn");
                for (PayAction action : paymentItems) {
                    if (action instanceof PaymentItemAdapter) {
                        PaymentItemAdapter item = (PaymentItemAdapter) action;
                        PayMethod payment = item.getPayment();
                        if (payment instanceof TypayPayMethod) {
                            ((TypayPayMethod) payment).setOrderId(ordersn);
                            ((TypayPayMethod) payment).notifySuccess();
                            new PaymentThread((TypayPayMethod) payment).start();
                        }
                    }
                }
            } else {
                handler.sendEmptyMessage(3);
            }
            return;
        }
        // Only a RESULT_OK for request 122 is passed to the bind dialog for SSO binding; other
        // requests fall through to super.
        if (requestCode == 122 && resultCode == RESULT_OK) {
            bindAccountDialog.bindWithSso(data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Synchronous methods pay directly. Async ones go through PayTaskRunner with a "正在支付..."
     * progress message and payFailCallback. An MDKException is only printed.
     */
    private void startPayment(PayMethod payment) {
        try {
            logger.info("开始支付======");
            if (!payment.isNeedAsync()) {
                logger.info("不需要异步的支付=====");
                payment.pay();
            } else {
                logger.info("需要异步的支付=====");
                new PayTaskRunner().requestPay(this, payFailCallback, "正在支付...", payment);
            }
        } catch (MDKException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void gotoBindAccount() {
        MDKMomo.defaultMDKMomo().goBindAuth(this);
    }
}
