/*
 * Shows the in-game payment screen as a full-screen dialog around a WebView, and turns the web
 * page's purchase requests into Google Play in-app purchases. The constructor sets the language
 * and registers a connectivity receiver, then vInit builds the dialog and loads the payment page.
 * After each page load, a script is injected so that the page's AppSDKexecute calls reach
 * PaymentJavaScriptInterface.sohapay. That leads to getOrderInfoGooglePay, then vPaymentCreate,
 * which gets a server order id, then vGooglePay, which opens the Play purchase flow. A redirect to
 * the uri_payment URL reports the web payment's result, and every way of closing goes through the
 * dismiss listener, which undoes the constructor's setup.
 */
package vn.fentalix.game.sdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkApplication;
import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLoginInterListener;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.AnimationUtils;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.NetworkUtils;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class DialogPaymentInter implements OnClickListener {
    /**
     * Must match the object name the injected script calls (PaymentInterface.sohapay), or the
     * page's calls never reach Java.
     */
    private static final String PAYMENT_INTERFACE = "PaymentInterface";
    /**
     * Listeners and dialog are static, so building a second instance replaces them for every
     * instance, including the dismiss and bridge code of an earlier one.
     */
    public static OnPaymentListener mOnPaymentListener;
    public static OnLoginInterListener mOnLoginInterListener;
    public static Dialog mDialog;
    private Activity mActivity;

    private WebView wv;
    private PaymentJavaScriptInterface mPaymentJavaScriptInterface;

    /**
     * Defines AppSDKexecute on the page: it ignores the method argument, stringifies orderInfo and
     * passes that text to the Java bridge.
     */
    private String javascriptImplementation = "javascript:function AppSDKexecute(method, orderInfo) {var orderText = JSON.stringify(orderInfo); PaymentInterface.sohapay(orderText);}";
    private String javascriptImplementation2 = "javascript:function AppSDKexecute('iappay', { package_id : [PACKAGE_ID_ID] })";
    private String javascriptImplementation3 = "javascript:function AppSDKexecute('connect_account')";


    public interface OnPaymentListener {
        /**
         * Receives the trans_id query parameter of the success redirect; onDismiss follows,
         * because the dialog is dismissed right after.
         */
        public void onSuccessful(String orderId);

        public void onDismiss();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public DialogPaymentInter(Activity activity, final OnPaymentListener listener, OnLoginInterListener loginListener) {
        mActivity = activity;

        // The dashboard is hidden here and shown again only by the dismiss listener, so the two
        // stay paired for each dialog that is closed.
        MobiSdkInter.hideDashboard();

        // Runs before vInit so that the strings used in the dialog's layout and title come from
        // the chosen locale.
        setupLanguage();
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mOnPaymentListener = listener;
        mOnLoginInterListener = loginListener;
        // Billing is started here and stopped in the dismiss listener; vGooglePay needs the
        // connection that this starts.
        MobiSdkInter.vInitGoogleBillingStart(mActivity);
        vInit();
        MobiSdkInter.sendLog("open_pay", "");
        MobiSdkInter.logPlayUser("open_pay", "");
        MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "open_pay", "");

        MobiSdkApplication.getInstance().trackScreenView("form_payment");

        // mBroadcastReceiver and mIntentFilter are field initializers, so they already exist when
        // the constructor body runs; the dismiss listener unregisters the receiver.
        mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);

        // lnErr was set in vInit, so this check must stay after it; with no network, the loading
        // view is hidden and the error panel is shown at once.
        if (!NetworkUtils.isInternetConnected(mActivity)) {
            mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
            lnErr.setVisibility(View.VISIBLE);
        }
    }

    private void setupLanguage() {
        // Only "vi-VN" maps to Vietnamese; any other value, for example "en-US", falls back to
        // "en".
        String locale = Utils.getSelectedLang(mActivity);
        if (locale.equals("vi-VN")) {
            locale = "vi";
        } else {
            locale = "en";
        }
        setLocale(locale);
    }

    /**
     * Changes the configuration of the activity's own Resources, so strings loaded later by the
     * host activity follow this locale as well.
     */
    public void setLocale(String lang) {
        Resources res = mActivity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Locale myLocale = new Locale(lang);
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void vInit() {
        try {
            // only a debuggable build lets a debugger into the payment page and its bridge
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception e) {
        }

        // The translucent full-screen theme lets the page cover the whole game screen with no
        // title bar.
        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_webview_payment);

        lnErr = (LinearLayout) mDialog.findViewById(R.id.lnErr);
        btnTryAgain = (Button) mDialog.findViewById(R.id.btnTryAgain);

        // Cancelable, but the key listener below consumes Back on key-down, so Back is handled
        // there rather than by the default cancel.
        mDialog.setCancelable(true);
        mDialog.show();

        mDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Handle backward navigation when WebView is visible.

                            if (wv.canGoBack()) {
                                Log.e("closepay", "___close pay can back");
                            } else {
                                Log.e("closepay", "___close pay can not back");
                            }
                            // curUrl is only set in onPageFinished and starts empty, so before the
                            // first page finishes it never contains "#home".
                            if (curUrl.contains("#home")) {
                                Log.e("closepay", "___close pay is home " + curUrl);
                            } else {
                                Log.e("closepay", "___close pay ! home");
                            }

                            // With history on a "#home" page, Back closes; with history elsewhere,
                            // it steps back one page; with no history, it closes. For example,
                            // home then a package page then Back returns to home, and a second
                            // Back closes.
                            if (wv.canGoBack()) {
                                if (curUrl.contains("#home")) {
                                    Log.e("closepay", "___close pay back");
                                    MobiSdkInter.logPlayUser("close_pay", "");
                                    MobiSdkInter.sendLog("close_pay", "");
                                    MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "close_pay", "");
                                    mDialog.dismiss();
                                } else {
                                    wv.goBack();
                                }

                            } else {
                                Log.e("closepay", "___close pay back");
                                MobiSdkInter.logPlayUser("close_pay", "");
                                MobiSdkInter.sendLog("close_pay", "");
                                MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "close_pay", "");
                                mDialog.dismiss();
                            }
                            handled = true;
                            break;

                        }
                    // A Back key-up falls through to here with handled still false.
                    default:
                        break;
                }

                return handled;
            }
        });

        // Every way of closing (Back key, header buttons, success redirect, account merge) ends
        // here, which releases the receiver, billing, keep-screen flag and dashboard that the
        // constructor set up.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("closepay", "___close pay call ondismiss");
                try {
                    // Wrapped in a try because unregistering a receiver that is not registered
                    // throws IllegalArgumentException.
                    mActivity.unregisterReceiver(mBroadcastReceiver);
                } catch (Exception e) {
                    Log.e("unregisterReceiver", e.getMessage());
                }
                mOnPaymentListener.onDismiss();
                MobiSdkInter.vInitGoogleBillingStop(mActivity);
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                MobiSdkInter.showDashboard(mActivity);
            }
        });
        btnTryAgain.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only hides the error panel when the network is back; the page is not reloaded
                // here.
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    lnErr.setVisibility(View.GONE);
                } else {
                    ToastUtils.vToastErrorNetwork(mActivity);
                }
            }
        });

        // Header
        TextView tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
        tvHeaderTitle.setText(mActivity.getString(R.string.textviewPayment));
        // This class is the click listener for both header icons; onClick tells them apart by view
        // id.
        mDialog.findViewById(R.id.imgClose).setOnClickListener(this);
        mDialog.findViewById(R.id.imgBack).setOnClickListener(this);
        mDialog.findViewById(R.id.imgBack).setVisibility(View.GONE);


        wv = (WebView) mDialog.findViewById(R.id.wv);
        // When Utils.isClearCache says so, form data, cache and history are cleared before the
        // first load, so Back cannot return to pages from an earlier session.
        if (Utils.isClearCache(mActivity)) {
            wv.clearFormData();
            wv.clearCache(true);
            wv.clearHistory();
        }
        wv.getSettings().setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the page may load http resources inside an https page.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);

        mPaymentJavaScriptInterface = new PaymentJavaScriptInterface();

        // Exposes sohapay to any page loaded in this WebView under the name PaymentInterface.
        wv.addJavascriptInterface(mPaymentJavaScriptInterface, PAYMENT_INTERFACE);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Logger.e(DialogPaymentInter.class.getSimpleName() + ": " + url);
                mDialog.findViewById(R.id.rl).setVisibility(View.VISIBLE);

                Log.e("paymentURL", url);

                // The page reports a result by redirecting to a URL that has uri_payment, status
                // and message in it. Because these are substring checks on the whole URL, they can
                // match anywhere in it, including inside values.
                if (url.contains("uri_payment") && url.contains("status") && url.contains("message")) {
                    Uri uri = Uri.parse(url);
                    // For example, "...uri_payment?status=success&trans_id=42&message=ok" calls
                    // onSuccessful("42"), logs Base64 of {"trans_id":"42"} and closes the dialog.
                    // Any other status keeps the dialog open and toasts the message.
                    if ("success".equals(uri.getQueryParameter("status"))) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("trans_id", uri.getQueryParameter("trans_id"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mOnPaymentListener.onSuccessful(uri.getQueryParameter("trans_id"));
                        MobiSdkInter.sendLog("pay_finish", Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT));
                        MobiSdkInter.logPlayUser("pay_finish", Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT));
                        MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "pay_finish", "");
                        mDialog.dismiss();
                        Log.e("closepay", "___close pay sucess");
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("message", uri.getQueryParameter("message"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MobiSdkInter.sendLog("pay_finish", Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT));
                        MobiSdkInter.logPlayUser("pay_finish", Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT));
                        MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "pay_finish", "");
                        ToastUtils.vToastLong(mActivity, uri.getQueryParameter("message"));

                    }
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // curUrl records the last finished page, and the Back key uses it to decide
                // between closing and going back.
                curUrl = url;
                Log.e("url", "payment_url_" + url);
                Log.e("title", "payment_title_" + view.getTitle());
                // The scripts are injected again after every load, because each navigation
                // discards the functions that the previous page defined.
                view.loadUrl(javascriptImplementation);
                view.loadUrl(javascriptImplementation2);
                view.loadUrl(javascriptImplementation3);

                // The delay gives the page time to set its own title before the header copies it;
                // h runs this on the looper it was created on.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TextView tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
                        tvHeaderTitle.setText(view.getTitle());
                    }
                }, 300);

                mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
                if (wv.canGoBack()) {
                    mDialog.findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
                } else {
                    mDialog.findViewById(R.id.imgBack).setVisibility(View.GONE);
                }
                // A "#home" page never shows the back icon, even with history; the Back key closes
                // on that page too.
                if (url.contains("#home")) {
                    mDialog.findViewById(R.id.imgBack).setVisibility(View.GONE);
                }
            }

        });
        wv.setWebChromeClient(new WebChromeClient() {
        });
        wv.loadUrl(API2.payment + "?redirect_uri=uri_payment&app_id=" + Utils.getAppId(mActivity) + API2.createDefaultParams(mActivity));
    }

    private IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    String curUrl = "";
    /**
     * Shows the error panel when there is no active network, and hides it when one comes back.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
                lnErr.setVisibility(View.VISIBLE);
            } else {
                lnErr.setVisibility(View.GONE);
                if (wv.canGoBack()) {

                }
            }
        }
    };

    LinearLayout lnErr;
    private Button btnTryAgain;

    private class PaymentJavaScriptInterface {
        @JavascriptInterface
        public void sohapay(final String orderText) {// must be final
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Text that is exactly "undefined" is not parsed as an order. In that case, a
                    // user at level "play_now" gets the account-merge dialog and the payment
                    // dialog closes; other users get no response.
                    if (!orderText.equals("undefined")) {
                        getOrderInfoGooglePay(orderText);
                        Logger.e(orderText);
                    } else if (Utils.getUserLevel(mActivity).equals("play_now")) {
                        new DialogMergeAccount(mActivity, null, true, mOnLoginInterListener);
                        Log.e("closepay", "___close pay meraccount");
                        mDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Guards against duplicate purchase requests: cleared while an order is being created, and set
     * again 500 ms after the server reply is handled.
     */
    private boolean isEnableButtonPay = true;

    private void getOrderInfoGooglePay(String orderJSON) {
        String orderInfo = "";
        try {
            // Expects, for example, {"package_id":"gem_100"}, which gives orderInfo "gem_100". A
            // missing key or bad JSON throws and shows the try-again toast.
            JSONObject jsonObject = new JSONObject(orderJSON);
            orderInfo = jsonObject.getString("package_id");
            if (NetworkUtils.isInternetConnected(mActivity)) {
                if (isEnableButtonPay) {
                    vPaymentCreate(orderInfo);
                } else {
                    ToastUtils.vToastErrorTryAgain(mActivity);
                }
            } else {
                ToastUtils.vToastErrorNetwork(mActivity);
            }
            Logger.e("orderInfo = " + orderInfo);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.vToastErrorTryAgain(mActivity);
        }
    }

    private void vPaymentCreate(final String orderInfo) {
        // Set on the UI thread before the request starts, so a second tap that arrives before the
        // reply is refused in getOrderInfoGooglePay.
        isEnableButtonPay = false;
        DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The blocking network call runs on a new thread, and the result is handled back
                // on the UI thread because it shows toasts and starts an activity.
                final JSONObject jsonObject = API2.get(mActivity, "https://pay.example/api/post/pay/iapcreate",
                        "app_id=" + Utils.getAppId(mActivity) + "&order_info=" + orderInfo);
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.vDialogLoadingDismiss();
                        if (jsonObject != null) {
                            try {
                                String status = jsonObject.getString("status");
                                JSONObject obj = new JSONObject();
                                // On "success", "data" is the server's order id. It is logged with
                                // the package as iap_start and passed to Google Play as the
                                // developer payload.
                                if (status.equals("success")) {
                                    String orderId = jsonObject.getString("data");
                                    obj.put("trans_id", orderId);
                                    obj.put("item_id", orderInfo);
                                    MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk",
                                            "iap_start", "");
                                    MobiSdkInter.logPlayUser("iap_start",
                                            Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT));
                                    MobiSdkInter.sendLog("iap_start",
                                            Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT));
                                    vGooglePay(orderInfo, orderId);
                                    Logger.e("orderId = " + orderId);
                                } else {
                                    ToastUtils.vToastLong(mActivity, jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.vToastErrorTryAgain(mActivity);
                            }
                        } else {
                            ToastUtils.vToastErrorTryAgain(mActivity);
                        }
                        // Runs whatever the outcome, including a null reply or a parse failure, so
                        // the pay flag is always restored.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isEnableButtonPay = true;
                            }
                        }, 500);

                    }
                });
            }
        }).start();

    }

    /**
     * productId is the Play product (package_id) and devPayload is the server order id created in
     * vPaymentCreate. Both are needed before this is called.
     */
    private void vGooglePay(String productId, String devPayload) {
        // Needs the billing service bound by vInitGoogleBillingStart; if it is not connected yet,
        // only a try-again toast is shown.
        if (MobiSdkInter.isInAppBillingConnected && MobiSdkInter.mService != null) {
            try {
                // 3 is the in-app billing API version; "inapp" asks for a one-time product rather
                // than a subscription.
                Bundle buyIntentBundle = MobiSdkInter.mService.getBuyIntent(3, mActivity.getPackageName(), productId,
                        "inapp", devPayload);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The Play purchase screen returns its result to the host activity's
                // onActivityResult with request code MobiSdkInter.RC_PURCHASE, not to this class.
                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), MobiSdkInter.RC_PURCHASE,
                        new Intent(), 0, 0, 0);
                Logger.e("called Google Play, product = " + productId + ", " + devPayload);
            } catch (Exception e) {
                // With no Google account email found, the failure is reported as not being signed
                // in to Google; otherwise a generic retry toast is shown.
                if (TextUtils.isStringNull(TextUtils.getEmail(mActivity))) {
                    ToastUtils.vToastLong(mActivity, mActivity.getString(R.string.toastErrorNotLoginGoogle));
                } else {
                    ToastUtils.vToastErrorTryAgain(mActivity);
                }
                e.printStackTrace();
            }
        } else {
            ToastUtils.vToastErrorTryAgain(mActivity);
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object; onPageFinished uses it for
     * the delayed title update.
     */
    Handler h = new Handler();

    @Override
    public void onClick(View v) {
        AnimationUtils.vAnimationClick(v);
        // The header back icon steps back through the page history when there is any, and
        // otherwise closes like the close icon.
        if (v.getId() == R.id.imgBack) {
            if (wv.canGoBack()) {
                wv.goBack();
            } else {
                MobiSdkInter.logPlayUser("close_pay", "");
                MobiSdkInter.sendLog("close_pay", "");
                MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "close_pay", "");
                Log.e("closepay", "___close pay back button click");
                mDialog.dismiss();
            }
        } else if (v.getId() == R.id.imgClose) {
            MobiSdkInter.logPlayUser("close_pay", "");
            MobiSdkInter.sendLog("close_pay", "");
            MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "close_pay", "");
            mDialog.dismiss();
            Log.e("closepay", "___close pay close click");
        }
    }
}
