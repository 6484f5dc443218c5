/*
 * Connects GalleryFragment's list and no-data text to the layout, and forwards list item clicks to
 * the fragment's onIemClick. unbind detaches the click listener and nulls the fields, so neither
 * the list nor this binding keeps pointing at the fragment.
 */
package com.valbelix.remap.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class GalleryFragment_ViewBinding implements Unbinder {
  private GalleryFragment target;

  /**
   * Keeps the list view that holds the click listener, so unbind can remove that listener.
   */
  private View view2131296480;

  @UiThread
  public GalleryFragment_ViewBinding(final GalleryFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView followed by castView lets the same View be stored in the field and given
    // the listener.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'onIemClick'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    view2131296480 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is passed on; the parent, item view and row id are ignored.
        target.onIemClick(position);
      }
    });
    target.tvNodata = Utils.findRequiredViewAsType(source, R.id.tvNodata, "field 'tvNodata'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.tvNodata = null;

    ((AdapterView<?>) view2131296480).setOnItemClickListener(null);
    view2131296480 = null;
  }
}
