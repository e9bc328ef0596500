/*
 * Collects a name and ID card number for the uuid passed in the launching intent, and stores them
 * in the AuthInfo that AuthKit caches for that uuid. Layouts and views are looked up by resource
 * name through Helper. The back button only closes the screen. The confirm button checks both
 * fields before writing them and closing.
 */
package com.quavivan.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavivan.util.Helper;

public class AuthActivity extends Activity {
    private static final String TAG = "AuthActivity";

    /**
     * Key into AuthKit's cache, read from the intent extra that AuthKit.openRecord sets; it is
     * null if the intent carried no uuid.
     */
    private String _uuid;
    private EditText _nameInput, _cardInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        _uuid = getIntent().getStringExtra("uuid");
        setContentView(Helper.getResID(this, "layout", "yousdk_auth_activity"));
        _nameInput = (EditText) findViewByName("yousdk_auth_name_input");
        _cardInput = (EditText) findViewByName("yousdk_auth_idcard_input");
        Button backButton = (Button) findViewByName("yousdk_auth_back_btn");
        Button sureButton = (Button) findViewByName("yousdk_auth_sure_btn");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClickBackBtn();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClickSureBtn();
            }
        });
    }

    /**
     * Looks up the numeric ID for the name under the "id" resource type, then finds the view with
     * it.
     */
    private View findViewByName(String name) {
        return findViewById(Helper.getResID(this, "id", name));
    }

    private void OnClickBackBtn() {
        finish();
    }

    /**
     * An empty name is checked first, then an empty ID card; each shows its own tip and keeps the
     * screen open. Nothing is sent to the server here: the values stay in the cache until
     * AuthKit.fireRecord sends them.
     */
    private void OnClickSureBtn() {
        String name = _nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Helper.shortResTips(this, "yousdk_auth_name_tips");
            return;
        }
        String idcard = _cardInput.getText().toString();
        if (TextUtils.isEmpty(idcard)) {
            Helper.shortResTips(this, "yousdk_auth_idcard_tips");
            return;
        }
        // Relies on openRecord having put an AuthInfo for this uuid into the cache before it
        // started this screen.
        AuthInfo info = AuthKit.getInfo(_uuid);
        info.name = name;
        info.idcard = idcard;
        finish();
    }
}
