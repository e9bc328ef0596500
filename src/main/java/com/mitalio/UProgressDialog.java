/*
 * A loading dialog with a looping frame animation and one line of text, built only through the
 * static make overloads because the constructor is private. The constructor resolves its theme,
 * layout and view ids by name through Helper.getResID, starts the animation and adds the inflated
 * view to fill the dialog. make then applies cancelability and the message.
 */
package com.mitalio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivan.util.Helper;

public class UProgressDialog extends Dialog {
    private final TextView _tvMessage;

    private UProgressDialog(Context context) {
        super(context, Helper.getResID(context, "style", "UProgressDialogScheme"));
        View cv = LayoutInflater.from(context)
                .inflate(Helper.getResID(context, "layout", "yz_progressdialog"), null);
        _tvMessage = cv.findViewById(Helper.getResID(context, "id", "yz_tvMessage"));
        ImageView ivLoading = cv.findViewById(Helper.getResID(context, "id", "yz_ivLoading"));
        // The loading image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable ad = (AnimationDrawable) ivLoading.getBackground();
        ad.start();
        addContentView(cv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMessage(CharSequence message) {
        _tvMessage.setText(message);
    }

    public static UProgressDialog make(Context context) {
        // Defaults to the text "loading..." and to a dialog that cannot be cancelled, through the
        // three-argument overload.
        return make(context, "loading...");
    }

    public static UProgressDialog make(Context context, CharSequence message) {
        return make(context, message, false);
    }

    public static UProgressDialog make(Context context
            , CharSequence message
            , boolean cancelable) {
        UProgressDialog dlg = new UProgressDialog(context);
        dlg.setCancelable(cancelable);
        dlg.setMessage(message);
        return dlg;
    }
}
