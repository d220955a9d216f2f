/*
 * Shows one push notification in full: its title, its body and an image loaded with Glide, either
 * the push's icon or, when it has none, a logo URL from the string resources. The item arrives as
 * the Parcelable extra "pushNotification" that FirebaseMessagingService puts in its intent. A
 * progress bar stays visible until the image loads or fails, and a failure swaps in a placeholder
 * drawable. Long-pressing the image zooms an enlarged copy over the screen, and the button opens
 * the Start activity.
 */
package com.alnemex.app.SettingsDrawer.PushNotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alnemex.app.R;
import com.alnemex.app.Start;
import com.alnemex.app.TransformationAndAnimation.ZoomActivity;

public class PushNotificationActivity extends Activity {


    TextView title;
    TextView body;
    ImageView logo;
    ProgressBar loadAnim;
    ImageView pushNotificationExpandPhoto;
    Button startAppButton;

    /**
     * Filled by getData in onCreate and read again by the long-press handler.
     */
    PushNotificationItem data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.push_notificaton_layout);

        this.title = findViewById(R.id.pushNotificationTitle);
        this.body = findViewById(R.id.pushNotificationBody);
        this.logo = findViewById(R.id.pushNotificationLogo);
        this.loadAnim = findViewById(R.id.pushNotificationProgressBar);
        this.pushNotificationExpandPhoto = findViewById(R.id.pushNotificationExpandPhoto);
        this.startAppButton = findViewById(R.id.startAppButton);

        // Must run before the next lines: without the extra, data stays null and reading the title
        // throws a NullPointerException.
        getData();

        title.setText(data.getTitle());
        body.setText(data.getBody());

        if(data.getIcon() != null)
        {
            // The icon is a string model, so Glide loads it as a URL or path.
            Glide.with(this)
                    .load(data.getIcon())
                    .fitCenter()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            logo.setImageDrawable(ContextCompat.getDrawable(PushNotificationActivity.this, R.drawable.no_image_box));
                            loadAnim.setVisibility(View.GONE);
                            logo.invalidate();

                            // Returning false leaves the failure unhandled, so Glide still passes
                            // it on to the target after the placeholder is set here.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            loadAnim.setVisibility(View.GONE);
                            // Returning false lets Glide put the loaded drawable into logo as
                            // usual; the listener only hides the progress bar.
                            return false;
                        }
                    })
                    .into(logo);
        }
        else
        {
            // Same listener as in the branch above, plus log lines on failure and on success.
            Glide.with(this)
                    .load(getString(R.string.g4ALogoUrl))
                    .fitCenter()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            logo.setImageDrawable(ContextCompat.getDrawable(PushNotificationActivity.this, R.drawable.no_image_box));
                            loadAnim.setVisibility(View.GONE);
                            logo.invalidate();
                            Log.i("devlog", "Error " + e.getMessage());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            loadAnim.setVisibility(View.GONE);
                            Log.i("devlog", "ready");
                            return false;
                        }
                    })
                    .into(logo);
        }

        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The expanded view loads the push icon, or the fallback logo when the push has
                // none. ZoomActivity then animates from the pressed view into it, inside the global
                // view.
                Glide.with(PushNotificationActivity.this)
                        .load(data.getIcon() != null ? data.getIcon() : getString(R.string.g4ALogoUrl))
                        .into(pushNotificationExpandPhoto);
                new ZoomActivity(PushNotificationActivity.this,
                        v,
                        pushNotificationExpandPhoto,
                        findViewById(R.id.pushNotificationGlobalView));
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        startAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP finishes any activities above an existing Start instance in the task,
                // bringing that instance back instead of stacking another.
                Intent i = new Intent(PushNotificationActivity.this, Start.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        super.onCreate(savedInstanceState);
    }

    private void getData()
    {
        // getParcelableExtra returns null when the intent has no such extra; the cast expects the
        // PushNotificationItem that FirebaseMessagingService stores.
        this.data = (PushNotificationItem) getIntent().getParcelableExtra("pushNotification");
    }

}
