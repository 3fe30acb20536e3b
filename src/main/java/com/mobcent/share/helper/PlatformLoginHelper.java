/*
 * Trades a WeChat authorization code for an openid through the OAuth access_token endpoint, whose
 * base URL comes from the mc.wechat.api system property.
 */
package com.mobcent.share.helper;

import android.content.Context;
import com.mobcent.share.model.PlatformLoginInfoModel;
import java.net.URL;
import java.util.Scanner;
import org.json.JSONObject;

public enum PlatformLoginHelper {
	INSTANCE;

	public PlatformLoginInfoModel loginInfoModel;

	public static PlatformLoginHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Blocks on network I/O; any failure returns null, while a reply that lacks openid yields a
	 * model whose openid is empty.
	 */
	public PlatformLoginInfoModel requestWeChatInfo(Context context, String code, String appId, String appSecret) {
		try (Scanner in = new Scanner(new URL(System.getProperty("mc.wechat.api", "https://api.weixin.qq.com")
				+ "/sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret + "&code=" + code
				+ "&grant_type=authorization_code").openStream(), "UTF-8")) {
			loginInfoModel = new PlatformLoginInfoModel();
			loginInfoModel.setOpenid(new JSONObject(in.useDelimiter("\\A").next()).optString("openid"));
			return loginInfoModel;
		} catch (Exception e) {
			return null;
		}
	}
}
