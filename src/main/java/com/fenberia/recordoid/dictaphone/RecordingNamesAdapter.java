package com.fenberia.recordoid.dictaphone;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.LinkedList;

/**
 * Holds row ids as strings. Names are read from RecordingList when needed.
 */
public class RecordingNamesAdapter extends ArrayAdapter<String> {
  private RecordingList mList;

  public RecordingNamesAdapter(Context context, RecordingList list) {
    super(context, android.R.layout.simple_dropdown_item_1line, new LinkedList<String>());
    mList = list;
  }

  /**
   * Call after the list's cursor changes so the entries match it.
   */
  public void HandleDataChange() {
    clear();
    int count = mList.getElementCount();

    for (int i = 0; i < count; i++) {
      add(Integer.toString(mList.selectElement(i).mID)); //Recording objects are in mList and will be retrieved as needed
    }

    notifyDataSetChanged();
  }
}
