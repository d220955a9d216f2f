/*
 * Binds the three views of DetailRecyclerAdapter.FirstViewHolder by id from its item view, and
 * clears them again in unbind.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alnemex.app.R;

public class DetailRecyclerAdapter$FirstViewHolder_ViewBinding implements Unbinder {
  private DetailRecyclerAdapter.FirstViewHolder target;

  @UiThread
  public DetailRecyclerAdapter$FirstViewHolder_ViewBinding(DetailRecyclerAdapter.FirstViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or of the wrong type, naming the field
    // in the message.
    target.markerNum = Utils.findRequiredViewAsType(source, R.id.markerNum, "field 'markerNum'", TextView.class);
    target.markerName = Utils.findRequiredViewAsType(source, R.id.markerName, "field 'markerName'", TextView.class);
    target.routeChildLayout = Utils.findRequiredViewAsType(source, R.id.routeChildLayout, "field 'routeChildLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailRecyclerAdapter.FirstViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call hit the IllegalStateException above.
    this.target = null;

    target.markerNum = null;
    target.markerName = null;
    target.routeChildLayout = null;
  }
}
