/*
 * Shows a single-button dialog with its own layout, but it reuses the button id and title string
 * of the limit dialog. The button and the back key both call the observer's onClickB1 with the
 * view id and zero arguments, and the dialog closes only when the observer returns true. Clicks
 * from other views are ignored, and every key event is consumed.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class DialogLimitSDCard extends Dialog implements View.OnClickListener {
    
    private IDialogObserver mObserver;
    private Context mContext;
    private Button mB1Button;
    private int mViewId;

    public DialogLimitSDCard(Context context, int viewId, IDialogObserver observer) {
        super(context);

        mViewId = viewId;
        mContext = context;
        mObserver = observer;

        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        setContentView(R.layout.dialog_limit_sdcard);

        // The layout dialog_limit_sdcard must define a button with this shared id, or findViewById
        // finds nothing to attach the listener to.
        mB1Button = (Button) findViewById(R.id.DialogLimit_ButtonB1Id);
        mB1Button.setOnClickListener(this);

        setTitle(mContext.getString(R.string.LimitDialogTitle));
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.dialog_icon);
    }

    public void onClick(View v) {
        if (v.getId() == mB1Button.getId()) {
            if (mObserver.onClickB1(mViewId, null, null, 0, 0)) {
                cancel();
            }
        }
    }

    public void showDialog() {
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (mObserver.onClickB1(mViewId, null, null, 0, 0)) {
                cancel();
            }
            break;
        }
        // Returning true for every key consumes all key presses, not only back.
        return true;
    }
}
