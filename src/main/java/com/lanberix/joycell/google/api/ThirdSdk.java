/*
 * Connects the game's PlatformInterface to a publisher login and recharge SDK, Google Play in-app
 * billing through IabHelper, and Facebook, Tune and AppsFlyer tracking. Construction loads keys
 * and product ids, either from an asset XML file or from arguments. It then runs doInit on the UI
 * thread, and once PlatformInterface reports platform init success, QueryProducts looks for
 * purchases that were never consumed. A payment goes doPay, googlePay, launchPurchaseFlow,
 * mPurchaseFinishedListener, SubmitPay; a purchase is consumed and the game notified only after
 * the game server answers with "success". Failed submissions go to ReplayPay, which counts retries
 * per SKU in the static totalFailure map and re-queries inventory through mReGotInventoryListener.
 */
package com.lanberix.joycell.google.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lanberix.funcell.common.sdk.api.HttpUtils;
import com.lanberix.funcell.common.sdk.api.IThirdPlatform;
import com.lanberix.funcell.common.sdk.api.Utils;
import com.lanberix.funcell.sdk.share.api.FuncellShareSdk;
import com.lanberix.joycell.google.util.IabHelper;
import com.lanberix.joycell.google.util.IabResult;
import com.lanberix.joycell.google.util.Inventory;
import com.lanberix.joycell.google.util.MyLog;
import com.lanberix.joycell.google.util.Purchase;
import com.lanberix.joycell.sdk.apiinterface.FunCellPlatformSdkApi;
import com.lanberix.joycell.sdk.apiinterface.FunPayInfo;
import com.lanberix.joycell.sdk.apiinterface.InitCallBack;
import com.lanberix.joycell.sdk.apiinterface.LoginCallBack;
import com.lanberix.joycell.sdk.apiinterface.LogoutCallBack;
import com.lanberix.joycell.sdk.apiinterface.RechargeCallBack;
import com.lanberix.joycell.sdk.util.HWUtils;
import com.lanberix123.PlatformInterface;
import com.tune.Tune;
import com.tune.TuneListener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Many IThirdPlatform hooks here have empty bodies or return null or 0. Only login, payment,
 * sharing, level and zone events, and the lifecycle hooks that forward to the SDKs do any work.
 */
public class ThirdSdk implements IThirdPlatform {
    private static final String TAG = "ThirdSdk";
    /**
     * Every SDK init and dialog uses this activity, and the class relies on its runOnUiThread to
     * reach the main thread.
     */
    private Activity mContext;

    /**
     * mAppId through mAppsFlyerDevKey are filled either by readConfig or by the long constructor,
     * and are read later by doInit and SubmitPay.
     */
    private String mAppId;
    private String mAppKey;
    private String mPrivateKey;
    private String mFuncellKey;
    private String mAdvertiserID;
    private String mConversionKey;
    private String mAppsFlyerDevKey;

    /**
     * Time in milliseconds of the last accepted purchase launch, used by googlePay's five-second
     * throttle. Starting at 0 lets the first tap always pass.
     */
    private long currentPayTime = 0;


    // 把要销毁的商品 消耗掉
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Consumption only logs its outcome. The server was already told before consumeAsync is
        // called, so a failed consume changes no state here; the item simply stays owned and is
        // found again by the next inventory query.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.i(TAG, "Consumption finished. Purchase: " + purchase
                    + ", result: " + result);
            if (result.isSuccess()) {
                Log.i(TAG, "Consumption successful. Provisioning.");
            } else {
                Log.i(TAG, "充值失败了，谢谢." + result);
            }
            Log.i(TAG, "End consumption flow.");
        }
    };

    /**
     * readConfig must run before doInit because doInit reads the key fields right away. The field
     * initializers, including the mItemIds list and mHandler, have already run by the time this
     * body executes.
     */
    public ThirdSdk(Activity context) {
        mContext = context;
        readConfig();
        PlatformInterface.setDomainHost(11);
        doInit();
    }

    /**
     * Takes the same values readConfig would read, so the asset file is not opened. Item ids are
     * appended in order; a null itemIds array would stop construction with a NullPointerException
     * before doInit.
     */
    public ThirdSdk(Activity context, String appId, String appKey, String privateKey, String funcellKey, String[] itemIds,
                    String advertiserID, String conversionKey, String appsFlyerDevKey) {
        mContext = context;
        mAppId = appId;
        mAppKey = appKey;
        mPrivateKey = privateKey;
        mFuncellKey = funcellKey;
        for (String itemId : itemIds) {
            mItemIds.add(itemId);
        }
        mAdvertiserID = advertiserID;
        mConversionKey = conversionKey;
        mAppsFlyerDevKey = appsFlyerDevKey;
        PlatformInterface.setDomainHost(11);
        doInit();
    }


    /**
     * Expects a root element whose direct channel children carry the key attributes, with grouping
     * elements below them whose element children each carry an id. For example, <root><channel
     * appId="..."><items><item id="a"/><item id="b"/></items></channel></root> yields mItemIds [a,
     * b]. Each channel element overwrites the key fields, while the ids from all of them are
     * appended.
     */
    public void readConfig() {
        AssetManager assetManager = mContext.getAssets();
        try (InputStream is = assetManager.open("funcellconfig.xml")) {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            Element root = document.getDocumentElement();
            NodeList children1 = root.getChildNodes();

            // Only direct children of the root are examined. The node-type checks here and below
            // skip whitespace text and comment nodes.
            for (int i = 0; i < children1.getLength(); i++) {
                Node node = children1.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element childElement = (Element) node;
                    if (childElement.getNodeName().equals("channel")) {
                        // 获取channel的属性
                        mAppId = childElement.getAttribute("appId");
                        mAppKey = childElement.getAttribute("appKey");
                        mPrivateKey = childElement.getAttribute("privateKey");
                        mFuncellKey = childElement.getAttribute("funcellKey");
                        mAdvertiserID = childElement.getAttribute("advertiserID");
                        mConversionKey = childElement.getAttribute("conversionKey");
                        mAppsFlyerDevKey = childElement.getAttribute("appsflyerdevKey");

                        // 逐级往下读取商品id
                        NodeList children2 = childElement.getChildNodes();
                        // The grouping element's name is never checked, so any element under
                        // channel contributes its children's ids.
                        for (int j = 0; j < children2.getLength(); j++) {
                            Node node2 = children2.item(j);

                            if (node2.getNodeType() == Node.ELEMENT_NODE) {
                                Element childElement2 = (Element) node2;
                                NodeList children3 = childElement2.getChildNodes();
                                for (int k = 0; k < children3.getLength(); k++) {
                                    Node node3 = children3.item(k);

                                    if (node3.getNodeType() == Node.ELEMENT_NODE) {
                                        Element childElement3 = (Element) node3;
                                        // Ids are appended without de-duplication, so an id listed
                                        // twice is queried and seeded twice.
                                        mItemIds.add(childElement3.getAttribute("id"));
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a missing asset or malformed XML, is only printed. Fields not
            // yet assigned stay null, and ids read before the failure remain in the list.
            System.err.println(e);
        }
    }

    @Override
    public void doInit() {

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Neither init outcome is acted on beyond logging, and nothing below waits for it.
                FunCellPlatformSdkApi.getInstance().init(mContext, mAppId, mAppKey, new InitCallBack() {
                    @Override
                    public void initSuccess() {
                        Log.i(TAG, "initSuccess...");
                    }

                    @Override
                    public void initFail(String errorCode,String errorMsg) {
                        Log.i(TAG, "initFail...errorCode : " +errorCode +" , errorMsg : "+errorMsg);
                    }
                });


                // 设置登录方式，并注册登出回调
                FunCellPlatformSdkApi.getInstance().setAllowGuestLogin(true);
                FunCellPlatformSdkApi.getInstance().setWindowMode(true);
                // Registers the handler for logouts started by the SDK; the game is then told
                // through PlatformToGameLogoutNormal.
                FunCellPlatformSdkApi.getInstance().logout(new LogoutCallBack() {
                    @Override
                    public void logout() {
                        Log.i(TAG, "logout....");
                        PlatformInterface.PlatformToGameLogoutNormal();
                    }
                });

                // Billing setup starts here, before the platform-init callback is registered, so
                // QueryProducts can only run after the IabHelper exists.
                initGooglePlay();
                initFacebook();
                initMat();
                initAppsflyer();


                // Purchase recovery is tied to platform init success. On initFailure nothing
                // happens, so no pending Google purchases are resubmitted in that session.
                PlatformInterface
                        .setInitPlatformCallback(new PlatformInterface.InitPlatformCallback() {
                            @Override
                            public void initSuccess() {

                                // The inventory query is posted to the UI thread rather than run
                                // inside the callback.
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        QueryProducts();
                                    }
                                });
                            }

                            @Override
                            public void initFailure() {
                            }
                        });

            }
        });

    }

    private void  initFacebook(){
        FuncellShareSdk.init(mContext);
    }

    private void initMat() {
        // Tune is initialised with the advertiser id and conversion key first; the device
        // identifiers are set on the instance afterwards.
        Tune.init(mContext, mAdvertiserID, mConversionKey);

        Tune.getInstance().setAndroidId(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        Tune.getInstance().setDeviceId(Utils.getImei(mContext));
        try {
            WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            // The NullPointerException catch covers a missing WifiManager or connection info, in
            // which case the MAC address is simply not set.
            Tune.getInstance().setMacAddress(wm.getConnectionInfo().getMacAddress());
        } catch (NullPointerException e) { }

        // The Tune listener only logs; no tracking result affects the game.
        Tune.getInstance().setListener(new TuneListener() {
            @Override
            public void didSucceedWithData(JSONObject data) {
                Log.d(TAG, "didSucceedWithData----" + data);
            }

            @Override
            public void didFailWithError(JSONObject error) {
                Log.d(TAG, "didFailWithError----" + error);
            }

            @Override
            public void enqueuedActionWithRefId(String refId) {
                Log.d(TAG, "enqueuedActionWithRefId-----" + refId);
            }
        });

    }

    private void initAppsflyer() {
        // Both device identifiers are handed to AppsFlyer before init so they are present when it
        // starts.
        AppsFlyerLib.getInstance().setImeiData(mContext, HWUtils.getImei(mContext));
        AppsFlyerLib.getInstance().setAndroidIdData(mContext, HWUtils.getAndroidId(mContext));
        AppsFlyerLib.getInstance().init(mContext , mAppsFlyerDevKey);
    }

    private void initGooglePlay() {
        // 初始化应用
        try {
            // IabHelper is built with mPrivateKey as its key; it is static, so the helper from the
            // most recently initialised instance is the one every listener uses.
            mHelper = new IabHelper(mContext, mPrivateKey);

            // enable debug logging (for a production application, you should
            // set this to false).
            mHelper.enableDebugLogging(true);

            // 每次初始化支付时清空所有商品的补单次数
            totalFailure.clear();

            Log.i(TAG, "Starting setup.");

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {

                    Log.i(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        // isBuyPlay starts true and is only ever set to false in this class, so
                        // after a failed setup googlePay, QueryProducts and ReplayPay's resend
                        // stay disabled for the rest of the process.
                        isBuyPlay = false;
                        Log.e(TAG, "Problem setting up in-app billing: " + result);
                    } else {

                        // 初始化项目时所有充值状态
                        for (String itemId : mItemIds) {
                            totalFailure.put(itemId, 0);
                        }

                    }

                }
            });
        } catch (Exception e) {
            // An exception from building the helper or starting setup disables billing in the same
            // way as a failed setup result.
            Log.e("PlatformInterface", "谷歌内购安装异常，可能是手机没设置google账号");
            isBuyPlay = false;
        }

    }

    // 查询所有产品，并做谷歌的补单
    public void QueryProducts() {

        // When billing never set up, recovery is skipped entirely.
        if (isBuyPlay) {
            List<String> additionalSkuList = new ArrayList<String>();
            for (String itemId : mItemIds) {
                additionalSkuList.add(itemId);
            }
            try {
                // The first argument asks for SKU details as well. Any exception from the helper
                // is swallowed, so the query is simply skipped.
                mHelper.queryInventoryAsync(true, additionalSkuList,
                        mGotInventoryListener);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public String getPlatFormName() {
        return null;
    }

    @Override
    public int getPlatFormId() {
        return 0;
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }

    @Override
    public void doRegister() {

    }

    @Override
    public int exitGame() {
        return 0;
    }

    @Override
    public void GameToPlatformLogout() {

    }

    /**
     * On success the game gets the SDK token and fid. On failure it gets a cancel notice whose
     * argument depends on the error code.
     */
    @Override
    public void doLogin() {
        FunCellPlatformSdkApi.getInstance().login(new LoginCallBack() {
            @Override
            public void loginSuccess(String token, String fid) {
                Log.i(TAG, "loginSuccess...token : " + token);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // LoginSuccess receives fid as both id arguments, an empty string, and the
                        // token twice. It runs on a new thread instead of the SDK's callback
                        // thread.
                        PlatformInterface.LoginSuccess(token,fid,fid, "", token);
                    }
                }).start();

                // Facebook 事件统计
                mLogger =AppEventsLogger.newLogger(mContext);
            }

            @Override
            public void loginFail(int errorCode,String errorMsg) {
                Log.i(TAG, "loginFail...errorCode : " + errorCode + " , errorMsg : " + errorMsg);
                //用户取消登陆回调取消游戏界面
                if(errorCode == 1001){
                    PlatformInterface.LoginCancelNormal(1);
                }else{
                    PlatformInterface.LoginCancelNormal(0);
                }

            }
        });
    }

    @Override
    public void doBBS() {

    }

    @Override
    public void doCenter(int type, String mess) {

    }

    @Override
    public void doFeedback() {

    }

    @Override
    public void TotalUI(String uiname) {

    }

    @Override
    public void doFacebookShare(String title, String subtitle, String description, String imageurl, String contenturl) {

        // share
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only title, contenturl and description reach the share SDK; subtitle and
                // imageurl are not passed on.
                FuncellShareSdk.FacebookShare(title , contenturl, description);
            }
        });

    }

    @Override
    public void showLogo() {

    }

    @Override
    public void startCopyFiles() {

    }

    /**
     * Price of the most recent doPay. The purchase listener reads it later for the Facebook and
     * ATS reports, so a second doPay before the first result arrives overwrites the reported
     * amount.
     */
    private float money = 0;

    @Override
    public void doPay(Bundle bundle) {
        // Only the item id and order reach Google. The order string becomes the developer payload,
        // which comes back later as f_orderid in SubmitPay and as the doPayCallback argument.
        money = bundle.getFloat("MONEY");
        String order = bundle.getString("ORDER_STRING");
        String itemId = bundle.getString("PAY_ITEM_STRING");
        String itemName = bundle.getString("PAY_ITEM_NAME");
        int itemNum = bundle.getInt("PAY_ITEM_NUM");
        bundle.getString("PAY_PLATFORM_MULT_PAY_KEY");

        // Google内购渠道
        Log.i(TAG, "itemID = " + itemId + " , order = " + order + " , itemName = " + itemName + " , itemNum = " + itemNum+", money="+(int) money);
        googlePay(itemId,order);
    }


    /**
     * Pays through the publisher's recharge instead of Google. On success the game is asked to
     * fetch its order list for this order; on failure doPayCallback receives an empty string.
     */
    private void joycellPay(final String order,final int money,final int itemNum,final String itemName) {
        FunPayInfo funPayInfo = new FunPayInfo();
        funPayInfo.setCpOrderId(order);
        funPayInfo.setPrice(money);// 以分为单位
        funPayInfo.setAmount(itemNum);// 购买数量，大于等于1
        funPayInfo.setProductName(itemName);// 商品名称描述

        FunCellPlatformSdkApi.getInstance().recharge(funPayInfo, new RechargeCallBack() {
            @Override
            public void rechargeSuccess(String orderId) {
                Log.i(TAG, "pay success, orderId is " + orderId);
                PlatformInterface.getOrderListFromSDK(order);
                // Facebook 付费统计
                mLogger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("USD"));
            }

            @Override
            public void rechargeFail(int errorCode,String errorMsg) {
                Log.i(TAG, "pay errorCode = " + errorCode + " , errorMsg = " + errorMsg);
                PlatformInterface.doPayCallback("");

            }
        });

    }

    /**
     * Drops the request when billing is unavailable, or when less than 5000 ms have passed since
     * the last accepted launch. For example, a tap at 10000 launches, a tap at 13000 (3000 later)
     * is rejected, and a tap at 15001 (5001 later) launches again.
     */
    private void googlePay(final String itemId,final String order) {
        if (!isBuyPlay) {
            Log.i("PlatformInterface", "google内购安装失败！");
            return;
        }

        Calendar cal = Calendar.getInstance();
        long nowTime = cal.getTimeInMillis();
        if(nowTime - currentPayTime > 5000){
            // The timestamp is stored before the launch is posted, so even a launch that fails
            // still blocks further taps for five seconds.
            currentPayTime = nowTime;
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ReCode is the activity request code; the result returns through
                    // onActivityResult, which hands it to mHelper.handleActivityResult so
                    // mPurchaseFinishedListener fires.
                    mHelper.launchPurchaseFlow(mContext, itemId, ReCode,
                            mPurchaseFinishedListener, order);
                }
            });
        }else{
            Log.i(TAG, "充值点击不要太快！");
            return;
        }


    }

    @Override
    public void doLevelChange() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The level is read from PlatformInterface twice: sent to ATS as a string and to
                // Facebook as the int fb_level parameter.
                FunCellPlatformSdkApi.getInstance().SubmitAtsLevelUp(mContext, String.valueOf(PlatformInterface.GetLevel()));

                Bundle parameters = new Bundle();
                parameters.putInt("fb_level", PlatformInterface.GetLevel());
                mLogger.logEvent("fb_mobile_level_achieved", parameters);
            }
        });

    }

    @Override
    public void doActivateStaticstics() {

    }

    @Override
    public void doAntiAddictionQuery(String uid, String accessToken) {

    }

    @Override
    public void doIntoGameStaticstics() {

    }

    @Override
    public void doSdkOther(int type, String mess) {

    }

    @Override
    public void doSdkStatistics() {

    }

    @Override
    public void doSdkNotifyZone() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logs the Facebook registration-complete event on the UI thread; it needs mLogger
                // from a prior login.
                mLogger.logEvent("fb_mobile_complete_registration");
            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

        // Facebook activation, the SDK resume and the Tune session all run on the UI thread.
        // Tune's referral sources are set before measureSession so that the session carries them.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppEventsLogger.activateApp(mContext);

                FunCellPlatformSdkApi.getInstance().onResume();

                Tune.getInstance().setReferralSources(mContext);
                Tune.getInstance().measureSession();
            }
        });
    }

    @Override
    public void onPause() {

        // Unlike onResume, these calls run directly on the caller's thread.
        FunCellPlatformSdkApi.getInstance().onPause();

        AppEventsLogger.deactivateApp(mContext);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        FunCellPlatformSdkApi.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Every result is offered to the billing helper first; the two branches differ only in
        // what they log.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.i(TAG, "onActivityResult(success)!");
        } else {
            Log.i(TAG, "onActivityResult handled by IABUtil.");
        }

        // share
        FuncellShareSdk.onActivityResult(requestCode,resultCode,data);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FunCellPlatformSdkApi.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Facebook event logger, created in doLogin's success callback.
     */
    private AppEventsLogger mLogger;
    // [start] [Google play charge used]
    public static IabHelper mHelper;
    /**
     * Request code for the Google purchase activity, matched when the result comes back.
     */
    public static final int ReCode = 10001;
    public static String CurrentUserdata = "";

    /**
     * Static billing availability flag shared by all instances. See initGooglePlay for when it is
     * cleared.
     */
    static boolean isBuyPlay = true;
    /**
     * Product ids from readConfig or the constructor. They drive the setup seeding of totalFailure
     * and the SKU list sent in QueryProducts.
     */
    private List<String> mItemIds = new ArrayList<String>();// 在googleplay上所有的产品code
    // key=item code,value 当前补单次数
    static HashMap<String, Integer> totalFailure = new HashMap<String,Integer>();
    // Listener that's called when we finish querying the items and
    // subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Recovery pass run at startup and after an already-owned error. Every owned purchase is
        // resubmitted to the server. Unlike mReGotInventoryListener, a failed submission here is
        // only logged and does not start ReplayPay.
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.i(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {

                Log.i(TAG, "Failed to query inventory: " + result);
                return;

            } else {
                Log.i(TAG, "请求产品列表成功！");

            }
            // Details are logged only for products Google returned; missing ones are skipped.
            for (String itemId : mItemIds) {
                if (inventory.getSkuDetails(itemId) != null)
                    Log.i(TAG, "sku item:"
                            + inventory.getSkuDetails(itemId).toString());
            }

            List<Purchase> ownitems;
            ownitems = inventory.getAllPurchases();// 获取所购买的列表

            Log.i(TAG, "Query inventory was successful. ownitems size = "
                    + ownitems.size());

            // Each owned purchase is submitted on its own, so one failing submission does not stop
            // the others.
            for (int i = 0; i < ownitems.size(); i++) {
                // 将所有历史没有消费的购买丢入，这里可以参数区分购买历史。
                Purchase purchase = ownitems.get(i);

                Log.i(TAG, "补单 当前的消费已经发送到googlePlay ， key ="
                        + purchase.getSku() + " orderid=" + purchase.getOrderId() + " payload=" + purchase.getDeveloperPayload());
                SubmitPay(purchase, new SubmitPayCallback() {

                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            alert("Payment re-sent!");
                            Log.i(TAG, "补单 当前的消费已经发送到googlePlay ， key ="
                                    + purchase.getSku());
                            mContext.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Consuming only after the server has acknowledged the
                                    // purchase means an unacknowledged purchase stays owned and
                                    // reappears in the next inventory query. Consume and erase are
                                    // posted to the UI thread, while the game callback and counter
                                    // reset below run on whatever thread the HTTP callback uses.
                                    mHelper.consumeAsync(purchase,
                                            mConsumeFinishedListener);
                                    inventory.erasePurchase(purchase
                                            .getSku());
                                }
                            });
                            // The game is told which order completed through the developer
                            // payload, which is the order string from doPay.
                            PlatformInterface.doPayCallback(purchase.getDeveloperPayload());
                            totalFailure.put(purchase.getSku(), 0);
                            Log.i(TAG, "purchase success 充值成功了，谢谢.");
                        } else {
                            Log.i(TAG, "purchase failure 充值失败了，谢谢.");
                        }
                    }
                });
            }

        }
    };

    // [end]

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Handles a finished purchase in three ways: a failure, with already-owned errors sent to
        // recovery; a failed payload check; or success, which reports analytics and submits to the
        // server. Any exception inside is caught and logged through MyLog.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            try {
                Log.i(TAG, "Purchase finished: " + result + ", purchase: "
                        + purchase);

                // An already-owned error means an earlier purchase of this SKU was never consumed,
                // so QueryProducts resubmits it instead of showing an error.
                if (result.isFailure()) {
                    // 充值失败处理
                    // 商品已拥有（响应码 7）时进行补单操作
                    if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                        // 补单操作
                        QueryProducts();
                        Log.i(TAG, "正在对当前的丢的单进行补单");
                    } else {
                        // Other failures, including a user cancel, only show a toast through
                        // mHandler.
                        ShowPayError("Payment failed, please check it.");
                        Log.i(TAG, "当前支付成功的Error purchasing：" + result);
                    }
                } else if (!verifyDeveloperPayload(purchase)) {// 充值成功，但payload校验失败。
                    ShowPayError("Payment failed, please check it.");

                } else {
                    // 充值成功，通知自己的服务器
                    final String key = purchase.getSku();
                    Log.i(TAG, "当前支付成功的ＫＥＹ为:" + key + "　，正在同步……");

                    // Facebook 付费统计
                    mLogger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("USD"));

                    //at統計：充值
                    FunCellPlatformSdkApi.getInstance().SubmitAtsPayInfo(mContext, String.valueOf(money));

                    // Only a server response containing "success" leads to consumption and the
                    // game callback. Anything else goes to ReplayPay, which leaves the purchase
                    // owned for a later retry.
                    SubmitPay(purchase, new SubmitPayCallback() {
                        @Override
                        public void onFinished(boolean success) {
                            if (success) {
                                alert("Payment completed");
                                Log.i(TAG, "当前的消费已经发送到googlePlay");
                                // 同步成功给应用他们通知
                                // 消费商品
                                mContext.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mHelper.consumeAsync(purchase,
                                                mConsumeFinishedListener);
                                    }
                                });
                                // Resetting the SKU's counter gives the next failure of this
                                // product a fresh three resend attempts.
                                totalFailure.put(purchase.getSku(), 0);

                                PlatformInterface.doPayCallback(purchase.getDeveloperPayload());
                                Log.i(TAG, "充值成功了，谢谢.");
                            } else {
                                // 提交失败，提示用户重新补单
                                ReplayPay(purchase.getSku());
                            }
                        }

                    });

                }
            } catch (Exception ee) {
                // The catch keeps a failure in analytics, payload checks or submission from
                // escaping into IabHelper; the purchase stays unconsumed.
                MyLog.e(TAG, "充值有错误：" + ee.getMessage());
            }
        }
    };

    private IabHelper.QueryInventoryFinishedListener mReGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Retry pass started from ReplayPay's dialog. It matches mGotInventoryListener except that
        // a failed submission calls ReplayPay again, which closes the loop until the per-SKU
        // counter passes three.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i(TAG, "mReGotInventoryListener inventory finished.");
            // 充值异常的时候都论为异常。
            if (result.isFailure()) {
                Log.i(TAG, "mReGotInventoryListener to query inventory: " + result);
                return;
            } else {
                Log.i(TAG, "mReGotInventoryListener 请求产品列表成功！");

            }
            List<Purchase> ownitems;
            ownitems = inventory.getAllPurchases();// 获取所购买的列表

            Log.i(TAG,
                    "mReGotInventoryListener inventory was successful. ownitems size = " + ownitems.size());

            // Every purchase in the returned inventory is processed, not only the SKU that
            // triggered the retry.
            for (int i = 0; i < ownitems.size(); i++) {
                // 将所有历史没有消费的购买丢入，这里可以参数区分购买历史。
                Purchase purchase = ownitems.get(i);

                Log.i(TAG, "补单 当前的消费已经发送到googlePlay ， key ="
                        + purchase.getSku() + " orderid=" + purchase.getOrderId() + " payload=" + purchase.getDeveloperPayload());
                SubmitPay(purchase, new SubmitPayCallback() {

                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            alert("Payment re-sent!");
                            Log.i(TAG, "mReGotInventoryListener" + "补单 当前的消费已经发送到googlePlay ， key ="
                                    + purchase.getSku());
                            mContext.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mHelper.consumeAsync(purchase,
                                            mConsumeFinishedListener);
                                    inventory.erasePurchase(purchase
                                            .getSku());
                                }
                            });

                            PlatformInterface.doPayCallback(purchase.getDeveloperPayload());
                            Log.i(TAG, "mReGotInventoryListener purchase success 充值成功了，谢谢.");
                            totalFailure.put(purchase.getSku(), 0);
                        } else {
                            // Each failure increments the SKU's counter again, so this loop ends
                            // once ReplayPay stops offering a resend.
                            ReplayPay(purchase.getSku());
                        }
                    }
                });
            }

        }
    };

    // 提交支付结果的回调
    interface SubmitPayCallback {
        /**
         * SubmitPay calls this once from whichever HTTP callback fires. It is true only for a
         * non-empty response containing "success".
         */
        void onFinished(boolean success);

    }

    // 把google支付结果提交到自己的服务器
    private void SubmitPay(Purchase mypurchase, final SubmitPayCallback callback) {

        // The server receives the Google purchase fields plus the game order as f_orderid.
        // Concatenating an int or long with "" turns it into its decimal text, and a null
        // signature becomes "null".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("f_orderid", mypurchase.getDeveloperPayload());
        params.put("g_orderid", mypurchase.getOrderId());
        params.put("g_package_name", mypurchase.getPackageName());
        params.put("g_product_id", mypurchase.getSku());
        params.put("g_pay_time", mypurchase.getPurchaseTime() + "");
        params.put("g_purchase_state", mypurchase.getPurchaseState() + "");
        params.put("g_purchase_token", mypurchase.getToken());
        params.put("g_signature", mypurchase.getSignature() + "");

        // The signed text joins the fields as key=value with & in a fixed order, with g_pay_time
        // before g_product_id, then appends "#" and mFuncellKey. For example, payload A1 and order
        // G1 give "f_orderid=A1&g_orderid=G1&...&g_signature=S#<key>". The server must rebuild
        // exactly this string, so changing the field order or spelling breaks its check.
        String signText = "f_orderid=" + mypurchase.getDeveloperPayload()
                + "&g_orderid=" + mypurchase.getOrderId() + "&g_package_name="
                + mypurchase.getPackageName() + "&g_pay_time="
                + mypurchase.getPurchaseTime() + "&g_product_id="
                + mypurchase.getSku() + "&g_purchase_state="
                + mypurchase.getPurchaseState() + "&g_purchase_token="
                + mypurchase.getToken() + "&g_signature="
                + mypurchase.getSignature() + "#" + mFuncellKey;
        // The sign is the 32-character lowercase hex MD5 of that text.
        String Value_md5 = Utils.stringTo32LowerCaseMD5(signText);
        params.put("sign", Value_md5);

        // The callback URL is read from the platform config on each call, not cached.
        final String url = PlatformInterface.getM_platformConfig()
                .getFunc_pay_callback();
        Log.i(TAG, "mPayCallbackUrl = " + url);

        Log.i(TAG, "Value_md5：" + Value_md5);

        Log.i(TAG, "originjson" + mypurchase.getOriginalJson());

        // The POST is started from a new thread, and the callback is invoked from HttpUtils'
        // response handlers.
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpUtils.getInstance(mContext).post("SubmitPay", url, params, new HttpUtils.FuncellResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            // A null body counts as failure; any body containing "success"
                            // anywhere passes, so {"result":"success"} succeeds and an empty body
                            // fails.
                            callback.onFinished(false);
                        } else if (response != null && response.length() > 0
                                && response.indexOf("success") >= 0) {
                            MyLog.i(TAG, "充值成功:" + response);
                            callback.onFinished(true);
                        } else {
                            MyLog.i(TAG, "返回有错误，值为：" + response);
                            callback.onFinished(false);
                        }

                    }

                    @Override
                    public void onErrorResponse(String error) {
                        // Network and HTTP errors also report failure, which leads the purchase
                        // listeners to ReplayPay or a log line.
                        callback.onFinished(false);
                    }
                });


            }
        }).start();


    }

    /**
     * Shows a one-button dialog. Because it is built inside runOnUiThread, the HTTP callbacks can
     * call it from their own thread.
     */
    public void alert(final String string) {
        // 同步成功给应用他们通知
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle("Hint");
                alert.setMessage(string);
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        });
                alert.create().show();
            }
        });
    }

    // 处理充值补单问题
    void ReplayPay(String key) {
        // Bumps the SKU's failure count before the dialog shows. A missing entry counts as 0, so
        // the first failure stores 1. Counts 1, 2 and 3 offer a resend; the fourth failure (count
        // 4) shows only the connection message.
        Integer old = totalFailure.get(key);
        if (old == null) {
            old = 0;
        }
        old = old + 1;
        totalFailure.put(key, old);
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle("Hint");
                // The count is read again inside the UI runnable, so a failure that was counted in
                // the meantime is already included in it.
                final Integer value = totalFailure.get(key);
                if (value <= 3 && isBuyPlay) {
                    alert.setMessage("Payment failed, click OK to resend order!");
                } else {
                    alert.setMessage("Poor connection, payment failed.");
                }

                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Pressing OK starts the resend only when the same condition
                                // chosen for the message still holds; otherwise it just closes the
                                // dialog.
                                if (value <= 3 && isBuyPlay) {
                                    List<String> additionalSkuList = new ArrayList<String>();
                                    Log.i(TAG, "当前的产品key=" + key + "　正在补单。");
                                    additionalSkuList.add(key);
                                    try {
                                        // The retry goes through mReGotInventoryListener, so a
                                        // further failure comes back to ReplayPay. Exceptions from
                                        // the helper are swallowed, and then no retry happens.
                                        mHelper.queryInventoryAsync(true,additionalSkuList, mReGotInventoryListener);
                                    } catch (Exception eee) {
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                alert.create().show();
            }
        });
    }

    // 充值失败显示
    private void ShowPayError(String mes) {
        // arg1 = 3 selects the toast case in mHandler, so the toast shows on the handler's thread
        // whatever thread reports the error.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.obj = mes;
        mHandler.sendMessage(msg);
    }

    /**
     * Created with the no-argument Handler constructor during construction, so it binds to the
     * Looper of the thread that builds ThirdSdk, and that thread must have one.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {

                // Only arg1 = 3 is handled; any other message is ignored.
                case 3:
                    String Tips = (String) msg.obj;
                    Toast.makeText(mContext, Tips, Toast.LENGTH_LONG).show();
                    break;
            }

        }

    };

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        // Any non-empty payload is accepted. doPay passes the game order string as the payload, so
        // the check amounts to "an order string was supplied".
        String payload = p.getDeveloperPayload();

        /*
         * TODO: verify that the developer payload of the purchase is correct.
         * It will be the same one that you sent when initiating the purchase.
         *
         * WARNING: Locally generating a random string when starting a purchase
         * and verifying it here might seem like a good approach, but this will
         * fail in the case where the user purchases an item on one device and
         * then uses your app on a different device, because on the other device
         * you will not have access to the random string you originally
         * generated.
         *
         * So a good developer payload has these characteristics:
         *
         * 1. If two different users purchase an item, the payload is different
         * between them, so that one user's purchase can't be replayed to
         * another user.
         *
         * 2. The payload must be such that you can verify it even when the app
         * wasn't the one who initiated the purchase flow (so that items
         * purchased by the user on one device work on other devices owned by
         * the user).
         *
         * Using your own server to store and verify developer payloads across
         * app installations is recommended.
         */

        return payload.length() > 0;
    }

    /**
     * Reads the device id straight from TelephonyManager. The SDK initialisers above take theirs
     * from Utils.getImei and HWUtils.getImei instead.
     */
    private String getImei() {
        TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Activity.TELEPHONY_SERVICE);
        return TelephonyMgr.getDeviceId();
    }

}
