/*
 * Bridges the game-side OPKit layer to the Library SDK. onCreate starts the SDK and, through the
 * first-check callback, installs mOnLoginListener and reports init to OPKit. Other lifecycle,
 * login, payment and role calls are forwarded to the SDK or to the tracking utility. Login results
 * flow back through the listener, which may cache them until login is called, so the loginSession
 * and allowLogin fields together decide when OPKit hears of a login.
 */
package com.quavivan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belrito.zsdk.LibListener;
import com.belrito.zsdk.Library;
import com.belrito.zsdk.utils.LibraryAppsFlyerUtil;
import com.quavivan.glue.OPKit;
import com.quavivan.glue.protocol.SdkOPDelegate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GlueImpl extends SdkOPDelegate {
	private static final String TAG = GlueImpl.class.getSimpleName();
	private Library librarySDK;
	/**
	 * Wall-clock start time in milliseconds, set in onCreate and used in onDestroy to report
	 * session length.
	 */
	private long startSession = 0;

	/**
	 * Holds "uid" and "token" from a login that finished before the game called login; null when
	 * nothing is pending.
	 */
	private Map<String, String> loginSession = null;
	/**
	 * Becomes true on the first login call; nothing in this class sets it back to false, so logout
	 * leaves it true.
	 */
	private boolean allowLogin = false;

	private GlueImpl() {
	}

	/**
	 * Each call builds a new instance; the constructor is private, so this is the only way to get
	 * one.
	 */
	public static GlueImpl creator() {
		return new GlueImpl();
	}

	@Override
	public void onCreate(final Activity activity, Bundle savedInstanceState) {
		String tendoKey = OPKit.singleton().getParamater("TENDO_APPKEY");
		librarySDK = Library.getInstance();
		startSession = System.currentTimeMillis();

		// Registered before beforeInit is called; the callback wires up the login listener and
		// only then tells OPKit the SDK is initialised.
		librarySDK.setOnFirstCheck(new Library.OnFirstCheck() {
			@Override
			public void onGetFirstCheck(boolean isFirstCheck) {
				Log.d(TAG, "onGetFirstCheck");
				librarySDK.setLibListener(mOnLoginListener);
				LibraryAppsFlyerUtil.getInstance().trackDownloadResourceStarted(activity);

				OPKit.singleton().onSdkInit();
			}
		});
		librarySDK.beforeInit(activity, tendoKey);
	}

	@Override
	public void onDestroy(Activity activity) {
		try {
			if (librarySDK != null) {
				// Passes elapsed milliseconds, e.g. created at 1000 and destroyed at 61000 gives
				// 60000; any exception is printed, not rethrown.
				librarySDK.endSession(System.currentTimeMillis() - startSession);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
		// Needs onCreate to have run first, since librarySDK is only assigned there; the same
		// holds for login, logout and payment.
		librarySDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		Library.getInstance().onWindowFocusChanged(hasFocus);
	}

	@Override
	public void login(Activity activity) {
		allowLogin = true;

		// With no cached session, it asks the SDK to log in and the listener delivers the result.
		// Otherwise it hands the cached uid and token to OPKit and clears the cache, so a cached
		// session is used once.
		if (loginSession == null) {
			librarySDK.login();
		} else {
			Map<String, String> session = loginSession;
			loginSession = null;
			OPKit.singleton().onSdkLogin(session.get("uid"), session.get("token"));
		}
	}

	@Override
	public void logout(Activity activity) {
		librarySDK.logout();
		// Reports logout to OPKit right after asking the SDK, without waiting on any SDK callback.
		OPKit.singleton().onSdkLogout();
	}

	@Override
	public void payment(Activity activity, String productID, JSONObject opData) {
		// productID and opData are not passed on; the SDK's own payment flow runs and a success is
		// reported through onPaySuccessful.
		librarySDK.payment();
	}

	@Override
	public void onRoleCreated(Activity activity, JSONObject opData) {
		LibraryAppsFlyerUtil.getInstance().trackCreateCharactor(activity, opData.optString(kRoleId), opData.optString(kServerId));
	}

	@Override
	public void onRoleLogin(Activity activity, JSONObject opData) {
		librarySDK.setUserConfig(opData.optString(kServerId), opData.optString(kServerName), opData.optString(kRoleId), opData.optString(kRoleName));

        LibraryAppsFlyerUtil.getInstance().trackDownloadResourceFinished(activity);

        //track neu nguoi choi moi vao game
        int level = opData.optInt(kRoleLevel);
        // optInt gives 0 when the level key is missing, so a role with no level counts as below 7
        // and also triggers the tutorial-start event.
        if (level < 7) {
            LibraryAppsFlyerUtil.getInstance().trackStartTutorial(activity);
        }
	}

	@Override
	public void onRoleUpgrade(Activity activity, JSONObject opData) {
		//target level
		LibraryAppsFlyerUtil.getInstance().trackReachALevel(activity, opData.optString(kRoleId), opData.optString(kServerId), opData.optString(kRoleLevel));

        // The finish-tutorial event fires on every upgrade to level 7 or above, not just the
        // first.
        int level = opData.optInt(kRoleLevel);
        //track hoan thanh tutorial
        if (level >= 7) {
            LibraryAppsFlyerUtil.getInstance().trackFinishTutorial(activity);
        }

        //track pass lvl
        if (level % 5 == 0 && level  > 15) {
            //track facebook: 20 <-> 50
            if (level >= 20 && level <= 50) {
                // Only multiples of 5 from 20 to 50 reach here, seven levels in all, e.g. level 35
                // sends "ft_passlvl35"; 15 and 55 send nothing.
                String eventName = String.format("ft_passlvl%d", level);
                LibraryAppsFlyerUtil.getInstance().trackEventFB(activity, eventName, null);
            }
        }
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	/**
	 * Created with the instance and installed by the first-check callback in onCreate, so it
	 * receives no events before then.
	 */
	LibListener mOnLoginListener = new LibListener() {
		@Override
		public void onLoginSuccessful(String userName, String token) {
			Log.i(TAG, "onLoginSuccessful");
			// Before the game has called login, the result is cached instead of sent; a later
			// success overwrites any earlier cached one.
			if (allowLogin) {
				loginSession = null;
				OPKit.singleton().onSdkLogin(userName, token);
			} else {
				loginSession = new HashMap<>();
				loginSession.put("uid", userName);
				loginSession.put("token", token);
			}
		}

		@Override
		public void onError(int resultCode, String resultMessage) {
			Log.e(TAG, "onError: " + resultCode + "; " + resultMessage);
		}

		@Override
		public void onPaySuccessful(String orderID, String appRole, String totalPrice, String localCurrency,
				String bankPrice, String bankCurrency, String description, String paymentType, String productName,
				String productArg, String productTransId, String extra) {
			Log.i(TAG, "onPaySuccessful");
			// The purchase details are only logged by name, not forwarded; OPKit receives a bare
			// purchase signal.
			OPKit.singleton().onSdkPurchase();
		}
	};
}
