/*
 * Receives WeChat SDK callbacks for this app. onCreate and onNewIntent pass each intent to the
 * IWXAPI, which calls back onReq or onResp. onResp reports share success to the configured
 * listener and may start a share-points task. For login authorizations it exchanges the returned
 * code for user info on a background task. On success it marks the shared login model and hands it
 * to a registered listener after a one-second delay.
 */
package com.pelmevex.app210381.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.mobcent.discuz.activity.constant.FinalConstant;
import com.mobcent.discuz.application.config.LowestManager;
import com.mobcent.discuz.module.person.delegate.PlatformAuthorizationCodeResultListener;
import com.mobcent.share.action.GetSharePointTask;
import com.mobcent.share.db.ShareSharedPreferencesDB;
import com.mobcent.share.helper.PlatformLoginHelper;
import com.mobcent.share.helper.ShareWeChatHelper;
import com.mobcent.share.model.PlatformLoginInfoModel;
import com.mobcent.utils.DZProgressDialogUtils;
import com.mobcent.utils.DZResource;
import com.mobcent.utils.DZToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,FinalConstant {
	
    private Activity activity;
	private ShareSharedPreferencesDB db;
    /**
     * Must be created and registered before handleIntent runs.
     */
    private IWXAPI mWxApi;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Supplies the platform type reported in onResp.
		db = ShareSharedPreferencesDB.getInstance(this);
		String appID = DZResource.getInstance(activity).getString("mc_wechat_appid");
		mWxApi = WXAPIFactory.createWXAPI(this, appID, false);
		mWxApi.registerApp(appID);
		// Runs last because it needs mWxApi already set up.
		handleIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
    public void onReq(BaseReq req) {

    }
	
	private void handleIntent(Intent intent){
		 // Closes at once on a null intent, missing extras, or an intent the SDK does not handle;
		 // otherwise the SDK calls onReq or onResp.
		 if (intent == null || intent.getExtras() == null || !mWxApi.handleIntent(intent, this)) {
			 finish();
		 }
	}

	@SuppressLint("ShowToast")
	private void handleAuthResp(SendAuth.Resp resp){
		 // Only responses whose state equals "wechat_login" go on; any other state just closes the
		 // activity.
		 if (!"wechat_login".equals(resp.state)) {
			 finish();
			 return;
		 }
		 switch (resp.errCode) {
		 case BaseResp.ErrCode.ERR_OK://成功
			 // The activity stays open until the task finishes or fails.
			 new RequstWeChatInfoTask(activity.getApplicationContext(), resp.code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			 break;  
		 default:
			 DZToastUtils.toastByResName(getApplicationContext(), "mc_forum_user_wechat_authorization_error");
			 finish();
		 }
	}

    @Override
    public void onResp(BaseResp resp) {
    	// Null responses and any non-OK code, such as a cancel, count as failure.
    	boolean result = false;
		if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			result = true;
		}
		// Runs for every response type, auth included.
		if (LowestManager.getInstance().getConfig() != null) {
			LowestManager.getInstance().getConfig().onJsShareResult(db.getPlatType(), result);
		}
		// Share points are claimed only on success and only when a model is set.
		if (result && ShareWeChatHelper.sharePointsModel != null) {
			new GetSharePointTask(ShareWeChatHelper.sharePointsModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// Auth responses leave finishing to the login path.
		if (resp instanceof SendAuth.Resp) {
			handleAuthResp((SendAuth.Resp) resp);
		} else {
			finish();
		}
    }
    
    /**
     * Fetches user info for an auth code off the main thread and shows a progress dialog
     * meanwhile.
     */
    private class RequstWeChatInfoTask extends AsyncTask<Void, Void, PlatformLoginInfoModel>{

		private String code;
		private DZResource resource;
		private Context context;
		
		public RequstWeChatInfoTask(Context context, String code) {
			this.code = code;
			resource = DZResource.getInstance(context);
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DZProgressDialogUtils.showProgressDialog(context, "mc_forum_user_wechat_authorization", this);
		}

		@Override
		protected PlatformLoginInfoModel doInBackground(Void... params) {
			// Sends the code with the app ID and secret read from resources.
			return PlatformLoginHelper.getInstance().requestWeChatInfo(context, code, resource.getString("mc_wechat_appid"),
					resource.getString("mc_wechat_appsecret"));
		}
		
		@Override
		protected void onPostExecute(PlatformLoginInfoModel result) {
			super.onPostExecute(result);
			DZProgressDialogUtils.hideProgressDialog();
			// A missing result or empty openid is treated as a failed login.
			if (result == null || TextUtils.isEmpty(result.getOpenid())) {
				DZToastUtils.toast(context, resource.getString("mc_forum_other_platform_wechat_login_fail"));
				finish();
			} else {
				// Runs on the thread that ran onPostExecute, 1000 ms later.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Updates the helper's shared loginInfoModel, not the returned result.
						PlatformLoginHelper.getInstance().loginInfoModel.setValidation(true);
						PlatformLoginHelper.getInstance().loginInfoModel.setAction("login");
						PlatformAuthorizationCodeResultListener.OnPlarformAuthorizationCodeResultListener listener = PlatformAuthorizationCodeResultListener.getInstance().getOnPlarformAuthorizationCodeResultListener();
						// With no listener registered, the activity simply closes.
						if (listener != null) {
							listener.onPlatformAuthorizationCodeResult(PlatformLoginHelper.getInstance().loginInfoModel);
						}
						finish();
					}
				}, 1000);
				
			}
		}
    	
    }
}
