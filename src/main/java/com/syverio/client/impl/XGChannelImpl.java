/*
 * Connects the program's channel hooks to the Xiaomi game SDK. onCreate configures MiCommplatform
 * from XGInfo settings and reports the result to mUserCallBack. login and pay use the same
 * MiCommplatform instance and turn Xiaomi result codes into the program's own callback codes. A
 * payment is a chain of calls: pay checks the amount, OrderService creates an order, and only then
 * does processPay start the Xiaomi purchase and send the outcome to PayCallBack.
 */
package com.syverio.client.impl;

import android.app.Activity;
import android.os.Bundle;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.service.OrderCallBack;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.inner.XGChannel;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

public class XGChannelImpl extends XGChannel {	
	/**
	 * Called only from pay's order callback, so the amount is already a positive multiple of 100
	 * fen. The order's trade number is used as both the Xiaomi order id and the extra user info.
	 */
	private void processPay(final Activity activity, final PayInfo payInfo , final CreateOrderResponse response,final PayCallBack payCallBack){
		MiBuyInfo miBuyInfo = new MiBuyInfo();  
		miBuyInfo.setCpOrderId(response.getTradeNo());  //订单号唯一
		// Integer division turns fen into yuan, so 600 fen becomes 6. The pay check means no
		// remainder is lost here.
		int miPrice = payInfo.getPayAmount()/100;
		miBuyInfo.setAmount(miPrice);  //以人民币计价，单位是元
		miBuyInfo.setCpUserInfo(response.getTradeNo());  //此订单的额外信息，用于游戏开发商自行传递游戏相关信息
		
		// Role and server details go to Xiaomi in a Bundle. The "serverName" key is filled with
		// the server id.
		Bundle mBundle = new Bundle();
		mBundle.putString("balance", payInfo.getVirtualCurrencyBalance());
		mBundle.putString("vip", payInfo.getRoleVipLevel());
		mBundle.putString("lv", payInfo.getRoleLevel());
		mBundle.putString("partyName", payInfo.getPartyName());
		
		mBundle.putString("roleName", payInfo.getRoleName());
		mBundle.putString("roleId", payInfo.getRoleId());
		mBundle.putString("serverName", payInfo.getServerId());
		miBuyInfo.setExtraInfo(mBundle); //设置用户帐号信息
		
		MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
			@Override
			public void finishPayProcess(int code) {
				XGLog.d("Xiaomi pay response, code:"+code+"[0:success -18003:failure -18004:cancel -18006:in progress 2090:failure(unknown)]");
				// The result starts with code -1 and holds Xiaomi's raw code as a string. Each
				// case below replaces the code and message and then calls exactly one PayCallBack
				// method.
				PayResult result = new PayResult(-1,null,payInfo.getGameTradeNo(),response.getTradeNo(),String.valueOf(code),"");
				switch (code) {
					case 0: 
						result.setCode(200);
						result.setMsg("Succes.");
						payCallBack.onPaySuccess(payInfo,result);		
						break;
					case -18003:
						result.setCode(2000);
						result.setMsg("Pay failed");
						payCallBack.onPayFail(payInfo,result);	
						break;
					case -18004: 
						result.setCode(2100);
						result.setMsg("Pay canceled");
						// Only the cancel path cancels the created order, and it does so before
						// telling the caller.
						OrderService.cancelOrder(response);
						payCallBack.onPayCancel(payInfo,result);	
						break;
					case -18006:
						result.setCode(2080);
						result.setMsg("Pay progress");
						payCallBack.onPayProgress(payInfo,result);	
						break;
					// Any code not listed above, 2090 included, is reported through onPayOthers
					// with code 2090.
					default:
						result.setCode(2090);
						result.setMsg("Pay result unkown");
						payCallBack.onPayOthers(payInfo,result);	
						break;
				}

			}
        });
	}

	@Override
	public String getChannelId() {
		return "mi";
	}

	@Override
	public void login(final Activity activity, String extra) {
		MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code,MiAccountInfo accountInfo) {
				// accountInfo is checked for null here so that the log line still works when no
				// account comes back.
				XGLog.d("Xiaomi login response, code:"+code+"[0:success -102:failure -12:cancel], uid:"+((accountInfo != null)?accountInfo.getUid():null));
				switch (code) {
					case 0:
					    XGLog.d("Xiaomi login successfully");
					    long uid = accountInfo.getUid();
					    String sessionId = accountInfo.getSessionId(); 
					    // The session id, the uid as a string and the nickname are packed into
					    // auth info, which is passed on with code 200.
					    String authInfo = AuthService.authInfo(sessionId, String.valueOf(uid), accountInfo.getNikename());
					    mUserCallBack.onLoginSuccess(200,authInfo);
					   break;
					case -102:
						XGLog.d("Xiaomi login failure");
						mUserCallBack.onLoginFail(1100, "Xiaomi login failed, please check if appId and appKey are correct.", String.valueOf(code));
						break;
					case -12:
						XGLog.d("Xiaomi login cancellation");
						mUserCallBack.onLoginCancel(1200,"Xiaomi login canceled, mi ret code is "+code);
						break;
					// For -18006 no user callback is made, so the caller hears nothing about this
					// login attempt.
					case -18006:
						break;
					default:
						XGLog.d("Xiaomi login failure");
						mUserCallBack.onLoginFail(1100, "Xiaomi login failed", String.valueOf(code));
						break;
				}
			}
        });
	}

	@Override
	public void switchAccount(Activity activity, String extra) {
		XGLog.d("Xiaomi swithAccount");
		// No Xiaomi call is made here. Switching account is handled as a logout, which only
		// reports completion with code 200.
		logout(activity,extra);
	}

	@Override
	public void logout(Activity activity, String extra) {
		mUserCallBack.onLogoutFinish(200,"logout finish");
	}

	@Override
	public void onCreate(Activity activity) {
		XGLog.d("Begin to init Xiaomi SDK.");
		try {
			// Any exception in this block, from the base setup, the config lookup or Init, leads
			// to onInitFail with code 1000 instead of onInitSuccess.
			super.onCreate(activity);
			MiAppInfo appInfo = new MiAppInfo();
			appInfo.setAppId(XGInfo.getValue("AppID"));
			appInfo.setAppKey(XGInfo.getValue("AppKey"));
			// The Xiaomi screen orientation follows the program's landscape setting.
			if (XGInfo.isLandspcape()) {
				appInfo.setOrientation(ScreenOrientation.horizontal);
			} else {
				appInfo.setOrientation(ScreenOrientation.vertical);
			}
			MiCommplatform.Init(activity, appInfo);
			mUserCallBack.onInitSuccess(200,"Succes.",null);
			XGLog.d("End of init Xiaomi SDK.");
		} catch (Exception e) {
			XGLog.e("Failed to init Xiaomi SDK.", e);
			mUserCallBack.onInitFail(1000,"Init failed",null);
		}
	}

	@Override
	public void pay(final Activity activity, final PayInfo payInfo, final PayCallBack payCallBack) {
		final int payAmount = payInfo.getPayAmount();
		// The amount is in fen and must be positive and a multiple of 100. For example, 300 is
		// accepted and 250 is rejected. A rejected amount gets onPayFail with code -1 and no order
		// is created.
		if (payAmount > 0 && payAmount%100 == 0) {
			XGLog.d("Begin to create XG order");
			OrderService.createOrder(activity, XGInfo.getValue("AppID"), payInfo, new OrderCallBack() {				
				@Override
				public void onOrderCreated(final PayInfo payInfo , final CreateOrderResponse response) {
					XGLog.d("Created XG order successfully, start to channel pay.");
					// An exception thrown while building or starting the Xiaomi payment is
					// reported as onPayFail with code 2000.
					try {
						processPay(activity, payInfo,response, payCallBack);
					} catch (Exception e) {
						XGLog.e("error in pay", e);
						PayResult result = new PayResult(2000 ,"pay failed ",payInfo.getGameTradeNo());
						payCallBack.onPayFail(payInfo,result);	
					}
				}
			},payCallBack);
		}else {
			//支付金额必须是100分的整数倍
			final PayResult result = new PayResult(-1 ,"Pay amount should be integral multiple of MiBi, 1 MiBi = 1 CNY = 100 Fen. The unit of pay amount is Fen, so please adjust it as 100, 200...",null);
			payCallBack.onPayFail(payInfo,result);
			XGLog.e("Pay amount should be integral multiple of MiBi, 1 MiBi = 1 CNY = 100 Fen. The unit of pay amount is Fen, so please adjust it as 100, 200...");
		}
	}

	@Override
	public void exit(Activity activity, ExitCallBack exitCallBack, String extra) {
		// This method makes no Xiaomi call and always reports that the channel has no exit handler
		// of its own.
		exitCallBack.onNoChannelExiter();
	}
}
