/*
 * Game activity that downloads an OBB data file described in the patch JSON before letting Lua
 * apply the patch. respondPatch goes to handleObb, which builds an ObbManager from sdkParams,
 * keeps the renderer alive and starts the download with a main-looper handler. On success it frees
 * the renderer and forwards the original JSON to the base respondPatch; on failure it shows a tip
 * and retries. If no download URL can be read, the JSON goes straight to the base respondPatch.
 */
package com.selmeno;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mitalio.engine.EngineActivity;
import com.quavivan.app.tendo.BuildConfig;
import com.quavivan.obb.ObbManager;
import com.quavivan.util.Helper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class FileObbActivity extends EngineActivity {
    private static final boolean USE_OBB = true;
    /**
     * Replaced on every patch response and reused by the retry in onObbDownloadFail.
     */
    private ObbManager _obbManager;

    @Override
    public void respondPatch(final String json) {
        if (USE_OBB) {
            handleObb(json);
            return;
        }
        super.respondPatch(json);
    }

    private void onObbDownloadSucc(String json) {
        // Calls super explicitly, because this.respondPatch would route back into handleObb.
        super.respondPatch(json);
    }

    private void handleObb(final String json) {
        _obbManager = createObbManager(json);
        // A null manager means there is no usable URL, so the patch continues without a download.
        if (_obbManager == null) {
            super.respondPatch(json);
            return;
        }

        // Keeps the renderer running in the background during the download. OBB_SUCC releases it.
        sdkKeepRenderer();
        // Runs on the main looper. OBB_SUCC means success; OBB_FAIL means failure, with the text in
        // obj. Other values are ignored.
        _obbHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // download finished
                    case ObbManager.OBB_SUCC: {
                        // Releases the background rendering kept at the start before Lua resumes
                        // the patch.
                        sdkFreeRenderer();
                        onObbDownloadSucc(json);
                    }
                    break;
                    // download failed
                    case ObbManager.OBB_FAIL: {
                        final String message = (String) msg.obj;
                        onObbDownloadFail(message);
                    }
                    break;
                }
            }
        };
        _obbManager.start(_obbHandler);
    }

    private ObbManager createObbManager(String jsonStr) {
        // The version defaults to this build's version code and is replaced only by
        // sdkParams.obbVersion, while obbUrl is required. Any parse failure, such as a missing
        // sdkParams, leaves obbUrl null, and the method shows a tip and returns null.
        String obbVersion = String.valueOf(BuildConfig.VERSION_CODE);
        String obbUrl = null;
        try {
            JSONObject root = new JSONObject(jsonStr);
            JSONObject sdkParams = root.getJSONObject("sdkParams");
            obbUrl = sdkParams.getString("obbUrl");
            if (sdkParams.has("obbVersion")) {
                obbVersion = sdkParams.getString("obbVersion");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(obbUrl)) {
            Helper.shortTips(FileObbActivity.this, "the OBB download url is empty");
            return null;
        }

        // Both paths are subfolders, myfile and obb, under the engine's writable directory.
        String myFilePath = Cocos2dxHelper.getCocos2dxWritablePath() + File.separator + "myfile";
        String obbPath = Cocos2dxHelper.getCocos2dxWritablePath() + File.separator + "obb";
        return new ObbManager(FileObbActivity.this, obbVersion, myFilePath, obbPath, obbUrl);
    }

    /**
     * Retries with the same manager and handler after 3000 ms, with no limit on the number of
     * attempts while the activity lives.
     */
    private void onObbDownloadFail(final String message) {
        Helper.shortTips(FileObbActivity.this, message);
        // This runs from the main-looper handler, so this Handler also binds to the main looper
        // and the retry runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    _obbManager.start(_obbHandler);
                }
            }
        }, 3000);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    private Handler _obbHandler;
}
