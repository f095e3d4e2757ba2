/*
 * Lists four actions for a single recording item and forwards the chosen one to an IDialogObserver
 * as a command code together with the item index set by showDialog. The layout is chosen by the
 * screen-density flag in DicConst, and an EditAdapter fills the list. Both the close button and
 * the back key call onClickB1 with command 0, which is distinct from the item command codes. In
 * every case the dialog closes only when the observer returns true.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class DialogEdit extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = "DialogEdit";
    private IDialogObserver mObserver;
    private Activity mActivity;
    private Button mB1Button;
    private int mViewId;
    private EditAdapter mAdapter;
    private ListView mList;

    /**
     * Command codes passed as the fourth argument of onClickB1; their numeric order does not match
     * the list positions that onItemClick maps to them.
     */
    public static final int CMD_EDIT_ITEM_RENAME = 0x31;
    public static final int CMD_EDIT_ITEM_SEND = 0x32;
    public static final int CMD_EDIT_ITEM_SEND_SMS = 0x33;
    public static final int CMD_EDIT_ITEM_RINGTONE = 0x34;
    
    /**
     * Index of the recording the actions apply to; it is set by showDialog and passed unchanged
     * with every item command.
     */
    private int mItemIdx;

    public DialogEdit(Activity activity, int viewId, IDialogObserver observer) {
        super(activity);
        
        if (DicDebug.INFO) Log.i(TAG, "DialogLimit");

        mViewId = viewId;
        mActivity = activity;
        mObserver = observer;

        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        if (DicConst.IS_HDPI_SCREEN) {
            setContentView(R.layout.dialog_edit_hdpi);
        }
        else {
            setContentView(R.layout.dialog_edit_mdpi);
        }

        mAdapter = new EditAdapter(mActivity);
        
        mB1Button = (Button) findViewById(R.id.DialogEdit_ButtonB1ID);
        mB1Button.setOnClickListener(this);
        
        mList = (ListView) findViewById(R.id.DialogEdit_ListID);
        mList.setOnItemClickListener(this);
        // A transparent cache colour hint lets the list draw over the dialog background while it
        // scrolls.
        mList.setCacheColorHint(0x00000000);
        mList.setAdapter(mAdapter);
        
        setTitle(mActivity.getString(R.string.EditDialogTitle));
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.dialog_icon);
    }

    public void onClick(View v) {
        if (DicDebug.INFO) Log.i(TAG, "onClick");
        if (v.getId() == mB1Button.getId()) {
            if (DicDebug.INFO) Log.i(TAG, "onClick B2");
            if (mObserver.onClickB1(mViewId, null, null, 0, 0)) {
                cancel();
            }
        }
    }

    /**
     * Must be called instead of show() so that mItemIdx refers to the current item before any list
     * row can be tapped.
     */
    public void showDialog(int itemIdx) {
        if (DicDebug.INFO) Log.i(TAG, "showDialog");
        mItemIdx = itemIdx;
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DicDebug.INFO) Log.i(TAG, "onKeyDown");
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (mObserver.onClickB1(mViewId, null, null, 0, 0)) {
                cancel();
            }
            break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DicDebug.INFO) Log.i(TAG, "onItemClick: " + position);
        // List positions map as 0 rename, 1 ringtone, 2 send, 3 send SMS; any other position is
        // ignored and leaves the dialog open.
        switch (position) {
        case 0:
            if (mObserver.onClickB1(mViewId, null, null, DialogEdit.CMD_EDIT_ITEM_RENAME, mItemIdx)) {
                if (DicDebug.INFO) Log.i(TAG, "onItemClick CMD_EDIT_ITEM_RENAME ");
                cancel();
            }
            break;
        case 1:
            if (mObserver.onClickB1(mViewId, null, null, DialogEdit.CMD_EDIT_ITEM_RINGTONE, mItemIdx)) {
                if (DicDebug.INFO) Log.i(TAG, "onItemClick CMD_EDIT_ITEM_RINGTONE ");
                cancel();
            }
            break;
        case 2:
            if (mObserver.onClickB1(mViewId, null, null, DialogEdit.CMD_EDIT_ITEM_SEND, mItemIdx)) {
                if (DicDebug.INFO) Log.i(TAG, "onItemClick CMD_EDIT_ITEM_SEND ");
                cancel();
            }
            break;
        case 3:
            if (mObserver.onClickB1(mViewId, null, null, DialogEdit.CMD_EDIT_ITEM_SEND_SMS, mItemIdx)) {
                if (DicDebug.INFO) Log.i(TAG, "onItemClick CMD_EDIT_ITEM_SEND_SMS ");
                cancel();
            }
            break;
        default:
            break;
        }
    }
}
