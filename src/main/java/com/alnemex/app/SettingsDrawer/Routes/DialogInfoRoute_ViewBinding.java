/*
 * Connects the six view fields of a DialogInfoRoute to views found by id, and later cuts those
 * links. The constructor looks each id up under a root view and writes the result into the
 * matching field of the target. unbind clears all six fields and may run only once per binding.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.R;

public class DialogInfoRoute_ViewBinding implements Unbinder {
  private DialogInfoRoute target;

  /**
   * Uses the target's window decor view as the root, so every id must be present somewhere in that
   * window.
   */
  @UiThread
  public DialogInfoRoute_ViewBinding(DialogInfoRoute target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogInfoRoute_ViewBinding(DialogInfoRoute target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent under source or the view is not of the named class;
    // the quoted field name labels that failure.
    target.closeImage = Utils.findRequiredViewAsType(source, R.id.closeImage, "field 'closeImage'", ImageView.class);
    target.infoImage = Utils.findRequiredViewAsType(source, R.id.infoImage, "field 'infoImage'", ImageView.class);
    target.infoTitle = Utils.findRequiredViewAsType(source, R.id.infoTitle, "field 'infoTitle'", RobotoRegularTextView.class);
    target.infoContent = Utils.findRequiredViewAsType(source, R.id.infoContent, "field 'infoContent'", RobotoRegularTextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogInfoRoute target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields is what makes a later unbind call fail at the check above.
    this.target = null;

    target.closeImage = null;
    target.infoImage = null;
    target.infoTitle = null;
    target.infoContent = null;
    target.appBarLayout = null;
    target.collapsingToolbarLayout = null;
  }
}
