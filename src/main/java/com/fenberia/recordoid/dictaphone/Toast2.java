package com.fenberia.recordoid.dictaphone;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Toast2 extends Toast {
  /**
   * Static, so it holds the last toast made from any caller.
   */
  private static Toast dialog = null;

  /**
   * Construct an empty Toast object.  You must call {@link #setView} before you
   * can call {@link #show}.
   *
   * @param context The context to use.  Usually your {@link android.app.Application}
   *                or {@link android.app.Activity} object.
   */
  public Toast2(Context context) {
    super(context);
  }

  /**
   * Centered with no offset. It also replaces the toast held in the static field.
   */
  static Toast makeText2(Context context, CharSequence message, int duration){
    dialog = makeText(context, message, duration);
    dialog.setGravity(Gravity.CENTER, 0, 0);
    return dialog;
  }

}
