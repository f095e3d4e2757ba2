/*
 * Loads two short click sounds into a SoundPool and plays them only while mEnableSoundEffects is
 * true, until Release frees the pool.
 */
package com.fenberia.recordoid.dictaphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundEffects {
  private SoundPool mSoundPool;
  private Context mContext;
  private int mButtonClickId;
  private int mEjectClickId;

  /**
   * Off by default; callers must set it to true before any click is heard.
   */
  public boolean mEnableSoundEffects = false;

  public SoundEffects(Context context) {
    mContext = context;
    // At most two sounds at once, on the notification stream.
    mSoundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 0);
    mButtonClickId = mSoundPool.load(mContext, R.raw.click_sound_20k, 1);
    mEjectClickId = mSoundPool.load(mContext, R.raw.eject_sound_20k, 1);
  }

  public void PlayEjectClick() {
    // Click volume on both channels, priority 100, no loop, normal rate.
    if (mEnableSoundEffects)
	    mSoundPool.play(mEjectClickId, DicConst.CLICK_VOLUME, DicConst.CLICK_VOLUME, 100, 0, 1f);
  }

  public void PlayButtonClick() {
    if (mEnableSoundEffects)
      mSoundPool.play(mButtonClickId, DicConst.CLICK_VOLUME, DicConst.CLICK_VOLUME, 100, 0, 1f);
  }

  /**
   * Must be the last call, because the pool is null afterwards and a later Play call would fail.
   */
  public void Release() {
    mSoundPool.unload(mButtonClickId);
    mSoundPool.unload(mEjectClickId);
    mSoundPool.release();

    mSoundPool = null;
  }
}
