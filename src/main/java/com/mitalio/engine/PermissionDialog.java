/*
 * A modal dialog shown while permissions are missing, built from a style and layout looked up by
 * name at runtime. It cannot be closed by back or by an outside touch, so its single button is the
 * only way out. popup creates the dialog, attaches the listener and shows it in one call.
 */
package com.mitalio.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PermissionDialog extends AlertDialog {
    /**
     * Resolves a resource id by name in the app's package; getIdentifier returns 0 when the name
     * does not exist.
     */
    private static int getRID(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private Context _context;
    private Listener _listener;

    public PermissionDialog(Context context) {
        super(context, getRID(context, "style", "game_permission_dialog_style"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        _context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getRID(_context, "layout", "game_permission_dialog_layout"));
        Button next = findViewById(getRID(_context, "id", "game_permission_btn_next"));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and a dialog without a listener just closes.
                if (_listener != null) {
                    _listener.onConfirmClick();
                }
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void setListener(Listener lsn) {
        _listener = lsn;
    }

    public static void popup(Context context, Listener listener) {
        PermissionDialog pd = new PermissionDialog(context);
        pd.setListener(listener);
        pd.show();
    }

    public static interface Listener {
        void onConfirmClick();
    }
}
