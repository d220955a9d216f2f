/*
 * Attaches touch listeners to share buttons in an inflated layout and starts the matching Android
 * intent when a button is pressed. One constructor wires only the mail button, opening a chooser
 * for an email to the museum; the other builds a share link from an id and object name and wires
 * the Facebook, Twitter, Google+, Instagram, Pinterest and VK buttons. Each listener acts on
 * ACTION_DOWN by tinting the button and starting an intent or toast, and clears the tint on any
 * other action. Facebook, Twitter, Google+ and VK presses also create a log entry that goes to the
 * host activity when it is MuseumWelcomeScreen or VisitMuseum.
 */
package com.alnemex.app.HandlersAndHelpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.R;
import com.alnemex.app.VisitMuseum.VisitMuseum;

import java.util.List;

public class SocialHandler {

    /**
     * Used by every listener to resolve colours, start activities and pass logs; startActivity is
     * called without FLAG_ACTIVITY_NEW_TASK, which Android requires when this context is not an
     * Activity.
     */
    private Context context;

    /**
     * Kept as fields so each anonymous listener can change its own button's background.
     */
    private ImageButton fbButton;
    private ImageButton twitterButton;
    private ImageButton instaButton;
    private ImageButton gPlusButton;
    private ImageButton pinterestButton;
    private ImageButton vkButton;
    private ImageButton mailButton;

    //sharing by emails
    public SocialHandler(View rootView, final int myUrlId, final String objName,
                         final Context context, final Museum museum) {
        this.context = context;

        // The view passed in must contain R.id.mailIcon; otherwise findViewById returns null and
        // setOnTouchListener throws a NullPointerException.
        mailButton = rootView.findViewById(R.id.mailIcon);
        mailButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the chooser, so one tap opens it once; move, up and
                // cancel events only clear the tint.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mailButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    // EXTRA_EMAIL takes an array of recipients, here only the address from the
                    // Museum passed in; the body is two blank lines followed by a fixed Polish
                    // signature.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{museum.getEmail()});
                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                            "\n\n ~ wysłane z aplikacji Alnemex");

                    // createChooser lists every app that accepts a text/plain ACTION_SEND, so
                    // messaging apps can appear beside mail apps.
                    context.startActivity(Intent.createChooser(emailIntent, "send mail"));
                } else {
                    mailButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                }
                // Returning false does not consume the event, so the ImageButton's own
                // onTouchEvent still runs; as a clickable view it claims the gesture and keeps
                // receiving the move and up events that clear the tint.
                return false;
            }
        });
    }

    //Sharing by social networks
    public SocialHandler(View rootView, final int myUrlId, final String objName, final Context context) {

        this.context = context;
        // The id and object name are joined as they are, without URL encoding, e.g. id 12 and
        // objName "Mona" give .../share/12?obj=Mona; this string is then embedded in each
        // network's share URL below.
        final String myUrl  = "http://beta.museumshare.example/share/" + myUrlId + "?obj=" + objName;
        fbButton = rootView.findViewById(R.id.facebookIcons);
        fbButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {


                    // Facebook logs only on ACTION_DOWN, so one press gives one log entry.
                    AppLog appLog = LogHelper.createButtonClickLog(context, "shareByFacebookRequest", myUrlId, "shareByFacebookButtonClicked");

                    // Logs reach the activity only when the context is one of these two types;
                    // from any other context the entry is built and then dropped.
                    if (context instanceof MuseumWelcomeScreen) {
                        ((MuseumWelcomeScreen) context).addLog(appLog);
                    }
                    else if(context instanceof VisitMuseum){
                        ((VisitMuseum)context).addLog(appLog);

                    }

                    fbButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                    // The link is appended to Facebook's sharer URL and opened with ACTION_VIEW by
                    // whatever app handles that URL.
                    String fbUrl = "https://www.facebook.com/sharer/sharer.php?u="+myUrl;
                    Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl));
                    context.startActivity(fbIntent);
                }
                else {
                    // Any action other than ACTION_DOWN, including the final ACTION_UP or
                    // ACTION_CANCEL, clears the pressed tint.
                    fbButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

                }
                return false;
            }

        });

        twitterButton = rootView.findViewById(R.id.twitterIcon);
        twitterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the Facebook listener, this log is created before the action check, so
                // each touch event of a tap (down, any moves, up) adds its own entry.
                AppLog appLog = LogHelper.createButtonClickLog(context, "shareByTwitterButtonRequest", myUrlId, "shareByTwitterButtonClicked");

                if (context instanceof MuseumWelcomeScreen) {
                    ((MuseumWelcomeScreen) context).addLog(appLog);
                }
                else if(context instanceof VisitMuseum){
                    ((VisitMuseum)context).addLog(appLog);

                }

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    twitterButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // Lists every activity that can take this bare ACTION_SEND intent; the loop
                    // then checks each one's package name.
                    List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(shareIntent, 0);
                    for (ResolveInfo info : matches) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                            shareIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
                            shareIntent.setType("text/*");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, myUrl);
                        }
                        else{
                            String tweetUrl = "https://twitter.com/intent/tweet?text=" + myUrl;
                            Uri uri = Uri.parse(tweetUrl);
                            shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                        }
                    }

                    // If nothing on the device resolves the intent left by the loop, for example
                    // an explicit class that is not installed, it is replaced by the web tweet
                    // URL.
                    if (shareIntent.resolveActivity(context.getPackageManager()) == null) {
                        String tweetUrl = "https://twitter.com/intent/tweet?text=" + myUrl;
                        Uri uri = Uri.parse(tweetUrl);
                        shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    context.startActivity(shareIntent);
                }
                else {
                    twitterButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                }
                return false;

            }
        });

        gPlusButton = rootView.findViewById(R.id.googlePlusIcon);
        gPlusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Logged on every touch event, as in the Twitter listener.
                AppLog appLog = LogHelper.createButtonClickLog(context, "shareByGooglePlusButtonRequest", myUrlId, "shareByGooglePlusButtonClicked");

                if (context instanceof MuseumWelcomeScreen) {
                    ((MuseumWelcomeScreen) context).addLog(appLog);
                }
                else if(context instanceof VisitMuseum){
                    ((VisitMuseum)context).addLog(appLog);

                }
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    gPlusButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));

                    // Google Play services' PlusShare.Builder builds the Google+ share intent with
                    // the link as its content URL.
                    Intent shareIntent = new PlusShare.Builder(context)
                            .setType("text/plain")
                            .setContentUrl(Uri.parse(myUrl))
                            .getIntent();

                    context.startActivity(shareIntent);
                }
                else {
                    gPlusButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                }
                return false;


            }
        });

        instaButton = rootView.findViewById(R.id.instagramIcon);
        instaButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The press only tints the button and shows the R.string.available_soon toast;
                // nothing is shared or logged.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    instaButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                    Toast.makeText(context, R.string.available_soon, Toast.LENGTH_SHORT).show();
                }
                else {
                    instaButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

                }
                return false;
            }
        });

        pinterestButton = rootView.findViewById(R.id.pinterestIcon);
        pinterestButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same toast-only behaviour as the Instagram button.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    pinterestButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                    Toast.makeText(context, R.string.available_soon, Toast.LENGTH_SHORT).show();
                }
                else {
                    pinterestButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                }
                return false;
            }
        });

        vkButton = rootView.findViewById(R.id.vkIcon);
        vkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Logged on every touch event, as in the Twitter listener.
                AppLog appLog = LogHelper.createButtonClickLog(context, "shareByVkontakteRequest", myUrlId, "shareByVkontakteButtonClicked");

                if (context instanceof MuseumWelcomeScreen) {
                    ((MuseumWelcomeScreen) context).addLog(appLog);
                }
                else if(context instanceof VisitMuseum){
                    ((VisitMuseum)context).addLog(appLog);

                }

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    vkButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // Same search as for Twitter, matching packages that start with com.vkontakte;
                    // the last entries of the list decide between the explicit VK PostActivity and
                    // the vk.com share page.
                    List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(shareIntent, 0);
                    for (ResolveInfo info : matches) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.vkontakte")) {
                            shareIntent.setClassName("com.vkontakte.android", "com.vkontakte.android.PostActivity");
                            shareIntent.setType("text/*");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, myUrl);
                        }
                        else {
                            String vkUrl = "http://vk.com/share.php?url=" + myUrl;
                            Uri uri = Uri.parse(vkUrl);
                            shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                        }
                    }

                    // Falls back to the vk.com share page when no activity resolves the intent.
                    if (shareIntent.resolveActivity(context.getPackageManager()) == null) {
                        String vkUrl = "http://vk.com/share.php?url=" + myUrl;
                        Uri uri = Uri.parse(vkUrl);
                        shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                    }

                    context.startActivity(shareIntent);
                }
                else {
                    vkButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                }
                // Returning false leaves the gesture to the button's own touch handling, as in the
                // other listeners.
                return false;


            }
        });
    }
}
