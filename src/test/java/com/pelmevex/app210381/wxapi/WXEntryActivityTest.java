/*
 * Robolectric tests feed WXEntryActivity WeChat-style replies and check the effects: login openids
 * reaching the registered listener, failure toasts, and a share result reaching LowestManager's
 * Config along with a points request. A local HTTP server from WeChatStandIn answers both the
 * OAuth and the points calls. Callbacks append to calls, which each test then inspects.
 */
package com.pelmevex.app210381.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import com.mobcent.discuz.application.config.LowestManager;
import com.mobcent.discuz.module.person.delegate.PlatformAuthorizationCodeResultListener;
import com.mobcent.share.db.ShareSharedPreferencesDB;
import com.mobcent.share.helper.ShareWeChatHelper;
import com.mobcent.share.model.SharePointsModel;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.WeChatStandIn;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<>();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Set once before any test, so PlatformLoginHelper builds its URLs against the local
		// server rather than the default host.
		System.setProperty("mc.wechat.api", WeChatStandIn.start());
	}

	// Replies as WeChat does; tasks run inline.
	private void reply(BaseResp resp) {
		// Tasks run on the calling thread, so network results arrive before the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.send(app, args);
		// Robolectric records the Intent that send starts instead of launching it; the shadow
		// hands it back to build WXEntryActivity.
		Activity activity = buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		assertTrue(activity.isFinishing());
	}

	private void login(int errCode, String code) {
		PlatformAuthorizationCodeResultListener.getInstance().setOnPlarformAuthorizationCodeResultListener(m -> calls.add(m.getOpenid()));
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.state = "wechat_login";
		resp.errCode = errCode;
		resp.code = code;
		reply(resp);
	}

	@Test
	public void intentWithoutExtrasFinishes() {
		assertTrue(buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
	}

	@Test
	public void loginHandsOpenidToListener() {
		login(BaseResp.ErrCode.ERR_OK, "c1");
		// The server builds the openid as o plus the code, so c1 yields oc1.
		assertEquals(List.of("oc1"), calls);
	}

	@Test
	public void loginFailuresToast() {
		// An empty code makes the server reply with an errcode rather than an openid.
		login(BaseResp.ErrCode.ERR_OK, "");
		assertEquals("WeChat login failed", ShadowToast.getTextOfLatestToast());
		login(BaseResp.ErrCode.ERR_AUTH_DENIED, "c2");
		assertEquals("WeChat authorization failed", ShadowToast.getTextOfLatestToast());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void shareReportsResultAndAsksForPoints() {
		LowestManager.getInstance().setConfig((platType, ok) -> calls.add(platType + " " + ok));
		ShareSharedPreferencesDB.getInstance(app).setPlatType(3);
		// Points at the local server so the points request shows up in WeChatStandIn.requests.
		ShareWeChatHelper.sharePointsModel = new SharePointsModel(System.getProperty("mc.wechat.api") + "/points");
		reply(new SendMessageToWX.Resp());
		assertEquals(List.of("3 true"), calls);
		assertTrue(WeChatStandIn.requests.contains("/points"));
	}
}
