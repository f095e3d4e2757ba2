/*
 * Supplies the search field's completions as the name of each row in the RecordingList's current
 * cursor.
 */
package com.fenberia.recordoid.dictaphone;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.LinkedList;

/**
 * Holds the recordings' names, which the search field offers as completions.
 */
public class RecordingNamesAdapter extends ArrayAdapter<String> {
  private RecordingList mList;

  public RecordingNamesAdapter(Context context, RecordingList list) {
    super(context, android.R.layout.simple_dropdown_item_1line, new LinkedList<String>());
    mList = list;
  }

  /**
   * Rebuilds the names from the current cursor, so it should be called after each fetch or change;
   * selectElement moves that cursor to the last row.
   */
  public void HandleDataChange() {
    clear();
    int count = mList.getElementCount();

    for (int i = 0; i < count; i++) {
      add(mList.selectElement(i).mRecordingName);
    }

    notifyDataSetChanged();
  }
}
