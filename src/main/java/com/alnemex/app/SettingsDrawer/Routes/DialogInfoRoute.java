/*
 * Full-screen detail view for one route stop, opened from a card tap in the route screen. The
 * name, HTML content and image URL come from the launching Intent's NAME, CONTENT and IMG extras.
 * They fill a collapsing toolbar layout, and the close image finishes the activity.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.R;

public class DialogInfoRoute extends AppCompatActivity {

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.collapsingToolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.infoTitle)
    RobotoRegularTextView infoTitle;
    @BindView(R.id.infoContent)
    RobotoRegularTextView infoContent;
    @BindView(R.id.infoImage)
    ImageView infoImage;
    @BindView(R.id.closeImage)
    ImageView closeImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework refuses
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_info_route);

        ButterKnife.bind(this);

        Intent i = getIntent();

        infoTitle.setText(i.getStringExtra("NAME"));
        // The content extra is parsed as HTML, so tags in the stored text are rendered as
        // formatted text.
        infoContent.setText(Html.fromHtml(i.getStringExtra("CONTENT")));
        // Glide loads the image from the IMG string asynchronously into the header image.
        Glide.with(this).load(i.getStringExtra("IMG")).into(infoImage);

        ViewCompat.setTransitionName(appBarLayout, "name");
        collapsingToolbarLayout.setTitle(infoTitle.getText());
        // The title is black when the toolbar is collapsed and transparent when expanded, so it
        // only shows once the header image has scrolled away.
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.black));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
