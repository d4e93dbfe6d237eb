/*
 * Static entry point for in-app billing. Every call forwards to one shared BillingController, so
 * product registration, the auto-consume and auto-acknowledge settings, and all queries act on the
 * same state. initBilling starts the controller once per process and ignores later calls. In debug
 * builds it also registers a console status service, an optional billing tool plugin, and a switch
 * that toggles and saves billing log output. A purchase logs a start event first when automatic
 * events are enabled.
 */
package com.ixtafen.lib.billing;

import android.app.Activity;

import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.utils.BillingEasyLog;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.core.util.ToastHelper;
import com.ixtafen.lib.event.EventTracker;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 接口类
 */
public class Billing {
    /**
     * Single controller shared by every static method; its config holds the auto flags that the
     * console status below reads.
     */
    private static final BillingController controller = new BillingController();
    /**
     * Guards initBilling so the controller is started at most once, even when calls run
     * concurrently.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Each code becomes its own ProductConfig of the given type, added in argument order; with no
     * codes nothing is added.
     */
    public static void addProducts(@ProductType String type, String... productCodes) {
        for (String productCode : productCodes) {
            if (productCode.isEmpty()) {
                try {
                    throw new Exception("productCode不能为空");
                } catch (Exception e) {
                    e.printStackTrace();
                    BillingEasyLog.e(e.getMessage());

                }
            }
            ProductConfig productConfig = new ProductConfig();
            productConfig.setCode(productCode);
            productConfig.setType(type);
            controller.addProduct(productConfig);
        }
    }

    /**
     * 开启自动确认权益
     */
    public static void setAutoAcknowledge(boolean isAutoAcknowledge) {
        // Writes directly into the controller's config, which BillingServiceImp reads back for its
        // status.
        controller.getConfig().isAutoAcknowledge = isAutoAcknowledge;
    }

    /**
     * 设置自动消耗产品
     */
    public static void setAutoConsume(boolean isAutoConsume) {
        controller.getConfig().isAutoConsume = isAutoConsume;
    }

    public static void purchase(Activity activity, String productCode, EasyCallBack<List<PurchaseInfo>> callBack) {
        // pay_start is logged before the hand-off, so it is recorded whatever the purchase's
        // outcome.
        if (SdkAvailability.isAutoEventEnabled()) {
            EventTracker.logItemEvent("pay_start", productCode, null);
        }
        controller.purchase(activity, productCode, callBack);
    }

    public static void queryHistory(@ProductType String type, EasyCallBack<List<PurchaseHistoryInfo>> callBack) {
        controller.queryHistory(type, callBack);
    }

    public static void initBilling(Activity activity, EasyCallBack<Boolean> callBack) {
        // getAndSet returns the previous value, so only the first caller sees false and proceeds;
        // a second call's callback is never passed to the controller.
        if (!initialized.getAndSet(true)) {
            controller.initBilling(activity, callBack);
            if (IxtafenSdk2.isDebug()) {
                IxtafenConsole.registerService("billing", new BillingServiceImp());
                // The tool screen class is looked up by name and registered only if it is found,
                // so builds without it skip the plugin.
                Class<?> clazz = ToastHelper.loadClass("com.ixtafen.lib.ui.billing.IIxtafenBillingActivity");
                if (clazz != null) {
                    IxtafenConsole.registerPlugin("内购工具", R.drawable.ixtafen_billing_plugin_icon, clazz);
                }
                IxtafenConsole.registerSwitch("内购日志", new SwitchCallback() {
                    @Override
                    public boolean onGet() {
                        // Reads the current billing-log flag from the SDK config each time the
                        // switch queries it.
                        return IxtafenSdk2.getConfig().getLogCatConfig().getBillingLog();
                    }

                    @Override
                    public void onChange(boolean open) {
                        SdkLocalConfig config = IxtafenSdk2.getConfig();
                        config.getLogCatConfig().setBillingLog(open);
                        // Saves the config right after changing the flag, through saveToAdmin.
                        config.saveToAdmin();
                    }
                });
            }
        }
    }

    /**
     * Same as initBilling with no callback, so the caller gets no result notification.
     */
    public static void startBilling(Activity activity) {
        initBilling(activity, null);
    }

    /**
     * 查询已经付费的商品
     */
    public static void queryPurchases(@ProductType String type, EasyCallBack<List<PurchaseInfo>> callBack) {
        controller.queryPurchases(type, callBack);
    }

    /**
     * 消耗商品
     * @param productCode 待消耗的商品
     */
    public static void consumeProduct(String productCode) {
        // Passes no callback, so the caller is not told the outcome of the consume or acknowledge.
        controller.consumeOrAcknowledge(productCode, null);
    }

    /**
     * 确认订单
     */
    public static void acknowledgeOrder(String purchaseToken, EasyCallBack<String> callBack) {
        controller.acknowledge(purchaseToken, callBack);
    }

    public static void queryProducts(@ProductType String type, EasyCallBack<List<ProductInfo>> callBack) {
        controller.queryProducts(type, callBack);
    }

    /**
     * Builds the billing status row for the debug console from the plugin config, library
     * availability and the controller's auto flags.
     */
    private static class BillingServiceImp implements ServiceImp {

        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("内购服务");
            // States set here: 0 when billing is not enabled in the plugin config, 2 when it is
            // enabled but SdkAvailability reports billing unavailable, otherwise 1 or 4 depending
            // on the auto flags.
            if (IxtafenSdk2.getConfig().getPluginConfig().isBillingEnabled()) {
                if (SdkAvailability.isBillingEnabled()) {
                    // The content joins the two flag labels with three spaces, one label for
                    // auto-consume and one for auto-acknowledge.
                    String content = controller.getConfig().isAutoConsume ? "自动消耗(开启)" : "自动消耗(关闭)";
                    content += "   " + (controller.getConfig().isAutoAcknowledge ? "自动确认(开启)" : "自动确认(关闭)");
                    status.setContent(content);
                    // Only both flags on gives state 1; if either is off, state 4 comes with a tip
                    // asking to confirm with the developer that acknowledge and consume are
                    // handled and tested.
                    if (controller.getConfig().isAutoConsume && controller.getConfig().isAutoAcknowledge) {
                        status.setState(1);
                    } else {
                        status.setState(4);
                        status.setTip("请同开发确认并测试已经做了确认购买与消耗操作");
                    }
                } else {
                    status.setContent("未导入包");
                    status.setState(2);
                }
            } else {
                status.setContent("未接入");
                status.setState(0);
            }
            return status;
        }
    }
}
