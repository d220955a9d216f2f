/*
 * Shows one reusable PopupWindow near the bottom of the screen, either as a share panel or as a
 * rating panel, and closes it on its own 8000 ms after it is shown by posting a delayed message to
 * a Handler. Both show methods first dismiss any panel that is up, then inflate a fresh layout
 * into contentView and configure and show the same rateWindow, so only one panel is visible at a
 * time. The rating panel passes each change to a different whole-star value to the host activity,
 * if the context is that activity type. setHeadLine edits the most recently inflated content, so a
 * show method must run first.
 */
package com.alnemex.app.PopUps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnemex.app.HandlersAndHelpers.SocialHandler;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.Settings.Settings;
import com.alnemex.app.VisitMuseum.VisitMuseum;

public class PopUpWindow {
    /**
     * Used for inflating and for dp conversion. showShareWindow also casts it to VisitMuseum to
     * read the display size, so that method needs the context to be that activity.
     */
    Context context;
    private RatingBar ratingBar;
    private View view;
    private View contentView;
    /**
     * Created once in the constructor and shared by both show methods. setContentView swaps which
     * panel it holds.
     */
    private PopupWindow rateWindow;
    private LayoutInflater inflater;
    /**
     * Last whole-star rating seen. The listener compares against it so that only a change to a
     * different integer is saved.
     */
    private int rate;

    public PopUpWindow(Context context, View view) {
        this.view = view;
        this.context = context;
        rateWindow = new PopupWindow(context);
    }

    public void showShareWindow(View view, int id, String objName) {
        // Closes the current panel before it is reconfigured, so the two panels never stack.
        if (isTooltipShown()) {
            dismissTooltip();
        }


        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.share_popup_window_layout, null);

        rateWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        rateWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        rateWindow.setOutsideTouchable(true);
        rateWindow.setTouchable(true);
        rateWindow.setFocusable(false);

        new SocialHandler(contentView, id, objName, context);
        // A background drawable is set so that touches outside the popup can dismiss it.
        rateWindow.setBackgroundDrawable(new ColorDrawable());
        rateWindow.setContentView(contentView);

        rateWindow.setOutsideTouchable(true);
        rateWindow.setTouchable(true);
        rateWindow.setFocusable(false);
        // Margins are in dp and are converted to pixels through Settings.pxFromDp when the panel
        // is placed.
        int marginBottom = 85;
        int marginRight = 10;

        Display display = ((VisitMuseum) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Replaces the WRAP_CONTENT width set above with the full screen width less the right
        // margin.
        rateWindow.setWidth(size.x - (int) Settings.pxFromDp(context, marginRight));
        // With BOTTOM gravity, the y offset lifts the panel by the bottom margin above the
        // screen's lower edge.
        rateWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) Settings.pxFromDp(context, marginBottom));
        handler.sendEmptyMessageDelayed(MSG_DISMISS_TOOLTIP, 8000);
    }

    public void showRateWindow(final View view, int rate) {
        if (isTooltipShown()) {
            dismissTooltip();
        }
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.rate_window_layout, null);

        this.rate = rate;
        ratingBar = contentView.findViewById(R.id.ratingPop);

        // A rate of 0 or below leaves the bar at the value the layout gives it.
        if (this.rate > 0) {
            ratingBar.setRating(rate);
        }

        // The listener is attached after setRating, so the initial value is not reported back as a
        // new rating.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated, so 3.5 becomes 3. Because fromUser is not
                // checked, programmatic changes are saved too.
                if (PopUpWindow.this.rate != (int) rating) {
                    PopUpWindow.this.rate = (int) rating;
                    if (PopUpWindow.this.context instanceof VisitMuseum) {
                        ((VisitMuseum) PopUpWindow.this.context).saveRate(PopUpWindow.this.rate, view);
                    }
                }
            }
        });

        rateWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        rateWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        rateWindow.setOutsideTouchable(true);
        rateWindow.setTouchable(true);
        rateWindow.setFocusable(false);
        rateWindow.setBackgroundDrawable(new ColorDrawable());
        rateWindow.setContentView(contentView);

        int marginBottom = 85;
        int marginRight = 10;


        // RIGHT gravity with an x offset keeps the panel 10 dp from the right edge and 85 dp above
        // the bottom.
        rateWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, (int) Settings.pxFromDp(context, marginRight), (int) Settings.pxFromDp(context, marginBottom));
        handler.sendEmptyMessageDelayed(MSG_DISMISS_TOOLTIP, 8000);
    }

    /**
     * A Handler built without a Looper binds to the looper of the constructing thread, so
     * PopUpWindow must be created on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_DISMISS_TOOLTIP:
                    // The panel may already have been closed by an outside touch or by another
                    // show call, so it is checked before dismiss.
                    if (rateWindow != null && rateWindow.isShowing()) {
                        rateWindow.dismiss();
                    }
                    break;
            }
        }
    };

    public void setHeadLine() {
        // Throws a NullPointerException if no show method has inflated contentView yet.
        TextView headline = contentView.findViewById(R.id.rateHeadline);
        headline.setText(context.getString(R.string.thanksForRate));
    }

    public boolean isTooltipShown() {
        return rateWindow != null && rateWindow.isShowing();
    }

    public void dismissTooltip() {
        if (rateWindow != null && rateWindow.isShowing()) {
            rateWindow.dismiss();
        }
    }

    private static final int MSG_DISMISS_TOOLTIP = 100;
}
