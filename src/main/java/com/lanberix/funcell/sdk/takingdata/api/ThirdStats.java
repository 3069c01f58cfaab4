/*
 * Forwards game analytics to the TalkingData GA SDK through static methods that share one stored
 * Activity and one account handle. init stores the Activity, reads the app id, partner id and
 * packed flag from funcellconfig.xml in the assets, then initializes the SDK. Each later call
 * first checks that the packed flag and the runtime switch are both on, and otherwise returns
 * after a log line. The account setters also need tdgaSetAccount to have created the account
 * handle. Integer codes for account type and gender become SDK enums, and custom event data
 * arrives as a JSON string that is turned into a map.
 */
package com.lanberix.funcell.sdk.takingdata.api;

import android.app.Activity;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAAccount.AccountType;
import com.tendcloud.tenddata.TDGAAccount.Gender;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThirdStats {
	/**
	 * Replaced on every tdgaSetAccount call, so setters apply to the latest account id. While it
	 * is null, each account setter logs a hint and returns without effect.
	 */
	private static TDGAAccount tdgaAccount = null;

	/**
	 * Codes accepted by tdgaSetAccountType, each mapped to the AccountType constant of matching
	 * name, for example 0 to REGISTERED, 6 to TYPE1 and 15 to TYPE10.
	 */
	private static final int ACCOUNT_TYPE_REGISTERED =  0;	//注册用户
	private static final int ACCOUNT_TYPE_ANONYMOUS =   1;	//匿名用户
	private static final int ACCOUNT_TYPE_ND91 =        2;	//九一用户
	private static final int ACCOUNT_TYPE_QQ =          3;	//腾讯QQ用户
	private static final int ACCOUNT_TYPE_QQ_WEIBO =    4;	//腾讯微博用户
	private static final int ACCOUNT_TYPE_SINA_WEIBO =  5;	//新浪微博用户
	private static final int ACCOUNT_TYPE_TYPE1 =  		6;
	private static final int ACCOUNT_TYPE_TYPE2 = 		7;
	private static final int ACCOUNT_TYPE_TYPE3 = 		8;
	private static final int ACCOUNT_TYPE_TYPE4 = 		9;
	private static final int ACCOUNT_TYPE_TYPE5 = 		10;
	private static final int ACCOUNT_TYPE_TYPE6 = 		11;
	private static final int ACCOUNT_TYPE_TYPE7 = 		12;
	private static final int ACCOUNT_TYPE_TYPE8 = 		13;
	private static final int ACCOUNT_TYPE_TYPE9 = 		14;
	private static final int ACCOUNT_TYPE_TYPE10 = 		15;

	/**
	 * Codes accepted by tdgaSetGender; anything else is treated like 0.
	 */
	private static final int GENDER_UNKNOW = 0;	//未知性别
	private static final int GENDER_MALE = 1;	//男
	private static final int GENDER_FEMALE = 2;	//女
	
	/**
	 * Checked on every call through getTalkingDataEnable, so toggling it takes effect on the next
	 * call.
	 */
	private static boolean isTalkingdataEnable = true;
	public static boolean getTalkingDataEnable(){
		return isPackTalkingdata && isTalkingdataEnable;
	}
	
	public static void setTalkingDataEnable(boolean bEnable){
		isTalkingdataEnable = bEnable;
	}
	
	private static Activity mContext = null;
	private static String mAppId = "";
	private static String mPartnerId = "";
	/**
	 * Starts true, so the module stays enabled when the config has no talkingdata element. An
	 * element whose status is not exactly "enable" turns it off.
	 */
	private static boolean isPackTalkingdata = true;
	
	
	/**
	 * The SDK is initialized here without consulting getTalkingDataEnable. If readConfig fails, it
	 * starts with the empty default ids.
	 */
	public static void init(Activity context) {
		mContext = context;
		readConfig();
		TalkingDataGA.init(context, mAppId, mPartnerId);
		Log.i("TAKINGDATALOG", "init appId: " + mAppId + ", channelId: " + mPartnerId);
	}
	
	/**
	 * Reads platformId from the platform element as the partner id. Attributes that are absent
	 * read as empty strings, and a parse or asset error is printed while the previous values are
	 * kept.
	 */
	public static void readConfig(){
		try (InputStream in = mContext.getAssets().open("funcellconfig.xml")) {
			DocumentBuilderFactory factory;
			DocumentBuilder builder;
			Document document;
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			document = builder.parse(in);
			Element root = document.getDocumentElement();// 获得根节点
			NodeList list = root.getChildNodes();// 获得子节点
			for (int i = 0; i < list.getLength(); i++) {// 遍历
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) list.item(i);
					if (element.getNodeName().equals("platform")) {
						mPartnerId = element.getAttribute("platformId");
					} else if(element.getNodeName().equals("talkingdata")){
						mAppId = element.getAttribute("appId");
						isPackTalkingdata = element.getAttribute("status").equals("enable") ? true : false;
					}
				}
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}
	
	
	/**
	 * 在activity生命周期方法onResume中调用。
	 */
	public static void onResume() {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "onResume talkingdata disabled");
			return;
		}
		// Uses the Activity stored by init, so init must have run before the first lifecycle call.
		TalkingDataGA.onResume(mContext);
		Log.i("TAKINGDATALOG", "tgda onResume()");
	}

	/**
	 * 在activity生命周期方法onPause中调用。
	 */
	public static void onPause() {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "onPause talkingdata disabled");
			return;
		}
		TalkingDataGA.onPause(mContext);
		Log.i("TAKINGDATALOG", "tgda onPause()");
	}

	/**
	 * 构造当前用户账号信息。
	 * 
	 * @param accountId
	 */
	public static void tdgaSetAccount(String accountId) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaSetAccount talkingdata disabled");
			return;
		}
		
		// A later call with a different id swaps the handle, and earlier settings are not copied
		// over.
		tdgaAccount = TDGAAccount.setAccount(accountId);
		Log.i("TAKINGDATALOG", "tgda tdgaSetAccount(" + accountId + ")");
	}
	/**
	 * 设置当前用户账户类型 
	 */
	public static void tdgaSetAccountType(int accountType) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaSetAccountType talkingdata disabled");
			return;
		}
		
		AccountType curAccountType;
		
		// Codes outside 0 to 15 also fall to TYPE10. For example, 7 gives TYPE2, while 15 and 42
		// both give TYPE10.
		switch (accountType) {
		case ACCOUNT_TYPE_REGISTERED:
			curAccountType = AccountType.REGISTERED;
			break;
		case ACCOUNT_TYPE_ANONYMOUS:
			curAccountType = AccountType.ANONYMOUS;
			break;
		case ACCOUNT_TYPE_ND91:
			curAccountType = AccountType.ND91;
			break;
		case ACCOUNT_TYPE_QQ:
			curAccountType = AccountType.QQ;
			break;
		case ACCOUNT_TYPE_QQ_WEIBO:
			curAccountType = AccountType.QQ_WEIBO;
			break;
		case ACCOUNT_TYPE_SINA_WEIBO:
			curAccountType = AccountType.SINA_WEIBO;
			break;
		case ACCOUNT_TYPE_TYPE1:
			curAccountType = AccountType.TYPE1;
			break;
		case ACCOUNT_TYPE_TYPE2:
			curAccountType = AccountType.TYPE2;
			break;
		case ACCOUNT_TYPE_TYPE3:
			curAccountType = AccountType.TYPE3;
			break;
		case ACCOUNT_TYPE_TYPE4:
			curAccountType = AccountType.TYPE4;
			break;
		case ACCOUNT_TYPE_TYPE5:
			curAccountType = AccountType.TYPE5;
			break;
		case ACCOUNT_TYPE_TYPE6:
			curAccountType = AccountType.TYPE6;
			break;
		case ACCOUNT_TYPE_TYPE7:
			curAccountType = AccountType.TYPE7;
			break;
		case ACCOUNT_TYPE_TYPE8:
			curAccountType = AccountType.TYPE8;
			break;
		case ACCOUNT_TYPE_TYPE9:
			curAccountType = AccountType.TYPE9;
			break;
		case ACCOUNT_TYPE_TYPE10:
			curAccountType = AccountType.TYPE10;
			break;
		default:
			curAccountType = AccountType.TYPE10;
		}

		// The account check comes after the mapping, so with no account the mapped type is simply
		// dropped.
		if (tdgaAccount == null) {
			Log.i("TAKINGDATALOG", "please call tdgaSetAccount function first");
			return;
		}

		tdgaAccount.setAccountType(curAccountType);
		Log.i("TAKINGDATALOG", "tgda tdgaSetAccountType(" + accountType + ")");
	}
	/**
	 * 设置当前用户名 
	 */
	public static void tdgaSetAccountName(String accountName) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaSetAccountName talkingdata disabled");
			return;
		}
		
		if (tdgaAccount == null) {
			Log.i("TAKINGDATALOG", "please call tdgaSetAccount function first");
			return;
		}
		// A null or empty name is passed through to the SDK as given.
		tdgaAccount.setAccountName(accountName);
		Log.i("TAKINGDATALOG", "tgda tdgaSetAccountName(" + accountName + ")");
	}
	/**
	 * 设置当前用户级别 
	 */
	public static void tdgaSetLevel(int level) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaSetLevel talkingdata disabled");
			return;
		}
		
		if (tdgaAccount == null) {
			Log.i("TAKINGDATALOG", "please call tdgaSetAccount function first");
			return;
		}
		// The level is forwarded unchecked, so zero or negative values reach the SDK unchanged.
		tdgaAccount.setLevel(level);
		Log.i("TAKINGDATALOG", "tgda tdgaSetLevel(" + level+ ")");
	}
	/**
	 * 设置当前用户性别
	 */
	public static void tdgaSetGender(int gender) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaSetGender talkingdata disabled");
			return;
		}
		
		Gender curGender;
		
		// For example, 2 gives FEMALE, while -1 or 3 give UNKNOW, the same as 0.
		switch (gender) {
		case GENDER_UNKNOW:
			curGender = Gender.UNKNOW;
			break;
		case GENDER_MALE:
			curGender = Gender.MALE;
			break;
		case GENDER_FEMALE:
			curGender = Gender.FEMALE;
			break;
		default:
			curGender = Gender.UNKNOW;
		}

		if (tdgaAccount == null) {
			Log.i("TAKINGDATALOG", "please call tdgaSetAccount function first");
			return;
		}
		tdgaAccount.setGender(curGender);
		Log.i("TAKINGDATALOG", "tgda tdgaSetGender(" + gender + ")");
	}
	/**
	 * 设置当前用户年龄
	 */
	public static void tdgaSetAge(int age) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaSetAge talkingdata disabled");
			return;
		}
		
		if (tdgaAccount == null) {
			Log.i("TAKINGDATALOG", "please call tdgaSetAccount function first");
			return;
		}
		// The age is forwarded without range checks.
		tdgaAccount.setAge(age);
		Log.i("TAKINGDATALOG", "tgda tdgaSetAge(" + age + ")");
	}
	/**
	 * 设置当前用户游戏服
	 */
	public static void tdgaSetGameServer(String lastServer) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaSetGameServer talkingdata disabled");
			return;
		}
		
		if (tdgaAccount == null) {
			Log.i("TAKINGDATALOG", "please call tdgaSetAccount function first");
			return;
		}
		// Records the server name on the current account handle only.
		tdgaAccount.setGameServer(lastServer);
		Log.i("TAKINGDATALOG", "tgda tdgaSetGameServer(" + lastServer + ")");
	}

	/**
	 * 统计充值接口 
	 * @param orderId			充值订单ID
	 * @param iapId				充值项目ID
	 * @param currencyAmount	以法币单位表示的现金数目
	 * @param currencyType		以法币单位标示的法币类型
	 * @param virtualCurrencyAmount	以虚拟币单位表示的现金数目
	 * @param paymentType		支付类型
	 */
	public static void tdgaOnChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount, String paymentType) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaOnChargeRequest talkingdata disabled");
			return;
		}
		// All six arguments pass through unchanged. The orderId given here is the one
		// tdgaOnChargeSuccess later takes to mark the charge as completed.
		TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
		Log.i("TAKINGDATALOG", "tgda tdgaOnChargeRequest(" + orderId+ "," + iapId+ "," + currencyAmount+ "," + currencyType+ "," + virtualCurrencyAmount+ "," + paymentType + ")");
	}

	/**
	 * 统计充值成功接口 
	 * @param orderId		成功充值的充值订单ID
	 */
	public static void tdgaOnChargeSuccess(String orderId) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaOnChargeSuccess talkingdata disabled");
			return;
		}
		
		// Needs no account handle, unlike the account setters.
		TDGAVirtualCurrency.onChargeSuccess(orderId);
		Log.i("TAKINGDATALOG", "tgda tdgaOnChargeSuccess(" + orderId + ")");
	}

	/**
	 * 统计奖励接口 
	 * @param virtualCurrencyAmount		奖励数目 
	 * @param reason					奖励发放原因
	 */
	public static void tdgaOnReward(double virtualCurrencyAmount, String reason) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaOnReward talkingdata disabled");
			return;
		}
		
		// The amount is forwarded as given with its reason text; no account handle is needed.
		TDGAVirtualCurrency.onReward(virtualCurrencyAmount, reason);
		Log.i("TAKINGDATALOG", "tgda tdgaOnReward(" + virtualCurrencyAmount + "," + reason + ")");
	}

	/** 
	 * 统计购买接口 
	 * @param item						购买道具名称 
	 * @param itemNumber				购买道具数量
	 * @param priceInVirtualCurrency	道具在游戏中的价格
	 */
	public static void tdgaOnPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaOnPurchase talkingdata disabled");
			return;
		}
		
		// The item name, count and unit price are forwarded without validation.
		TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
		Log.i("TAKINGDATALOG", "tgda tdgaOnPurchase(" + item + "," + itemNumber + "," + priceInVirtualCurrency + ")");
	}

	/**
	 * 统计使用接口 
	 * @param item			道具名称 
	 * @param itemNumber	道具数量
	 */
	public static void tdgaOnUse(String item, int itemNumber) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaOnUse talkingdata disabled");
			return;
		}
		
		// Mirrors tdgaOnPurchase, but carries no price.
		TDGAItem.onUse(item, itemNumber);
		Log.i("TAKINGDATALOG", "tgda tdgaOnUse(" + item + "," + itemNumber+ ")");
	}
	/**
	 * 统计任务接口 
	 * @param missionId		任务唯一标识 
	 */
	public static void tdgaOnBegin(String missionId) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaOnBegin talkingdata disabled");
			return;
		}
		
		// Opens a mission that tdgaOnCompleted or tdgaOnFailed later closes with the same
		// missionId.
		TDGAMission.onBegin(missionId);
		Log.i("TAKINGDATALOG", "tgda tdgaOnBegin(" + missionId + ")");
	}
	/**
	 *完成任务接口 
	*/
	public static void tdgaOnCompleted(String missionId) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaOnCompleted talkingdata disabled");
			return;
		}
		
		TDGAMission.onCompleted(missionId);
		Log.i("TAKINGDATALOG", "tgda tdgaOnCompleted(" + missionId + ")");
	}

	/**
	 * 任务失败接口 
	 * @param missionId		任务ID
	 * @param cause			任务失败的原因 
	 */
	public static void tdgaOnFailed(String missionId, String cause) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaOnFailed talkingdata disabled");
			return;
		}
		
		// The cause text is forwarded alongside the mission id.
		TDGAMission.onFailed(missionId, cause);
		Log.i("TAKINGDATALOG", "tgda tdgaOnFailed(" + missionId + "," + cause+ ")");
	}

	/**自定义事件统计
	 * @param eventId			事件ID
	 * @param jsonEventData		事件参数的json字符串表述
	 */
	public static void tdgaOnEvent(String eventId, String jsonEventData) {
		if(!getTalkingDataEnable()){
			Log.i("TAKINGDATALOG", "tdgaOnEvent talkingdata disabled");
			return;
		}
		
		// The JSON is converted first; if it is malformed, getMapForJson returns null and that
		// null is what onEvent receives.
		TalkingDataGA.onEvent(eventId, getMapForJson(jsonEventData));
		Log.i("TAKINGDATALOG", "tgda tdgaOnEvent(" + eventId + "," + jsonEventData+ ")");
	}
	
	/**json转换接口
	 * @param jsonStr			json字符串
	 */
	public static Map<String,Object> getMapForJson(String jsonStr){
        // Copies only top-level keys, so nested objects and arrays stay JSONObject or JSONArray
        // values. For example, {"lv":3,"map":"a"} becomes a map with lv=3 and map="a".
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);

            Iterator<String> keyIter= jsonObject.keys();
            String key;
            Object value;
            Map<String,Object> valueMap = new HashMap<String,Object>();
            while( keyIter.hasNext()){
                key = keyIter.next();
                value = jsonObject.get(key);
                if (value instanceof Integer
						|| value instanceof Float
						|| value instanceof Long
						|| value instanceof Double
						|| value instanceof Short
						|| value instanceof Byte) {
					value = jsonObject.get(key);
                }

                valueMap.put(key, value);
            }

            return valueMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
	}
}
