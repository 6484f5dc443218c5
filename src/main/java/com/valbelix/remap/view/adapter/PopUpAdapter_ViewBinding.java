/*
 * Connects the title and snippet views of the marker popup layout to the adapter's fields when
 * ButterKnife binds it, and clears them on unbind.
 */
package com.valbelix.remap.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class PopUpAdapter_ViewBinding implements Unbinder {
  private PopUpAdapter target;

  public PopUpAdapter_ViewBinding(PopUpAdapter target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvSnippet = Utils.findRequiredViewAsType(source, R.id.snippet, "field 'tvSnippet'", TextView.class);
  }

  @Override
  public void unbind() {
    // unbind works once: it drops the target first, so a repeat call throws instead of clearing
    // again.
    PopUpAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSnippet = null;
  }
}
