package com.alnemex.app.SettingsDrawer.UpcomingEvents;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alnemex.app.Database.Model.MuseumEvent;
import com.alnemex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists upcoming events, one row per event: image, title, dates and distance. Taps on
 * rows are handled by the RecyclerOnItemClickListener that UpcomingEventsActivity adds, which opens
 * DetailUpcomingEventsActivity.
 */
public class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomRecyclerAdapter.EventViewHolder> {

    /**
     * The adapter's own copy, so addAll never clears the list it is given.
     */
    private List<MuseumEvent> eventList = new ArrayList<>();
    private Context context;

    public CustomRecyclerAdapter(Context context, List<MuseumEvent> eventList) {
        this.context = context;
        this.eventList.addAll(eventList);
    }

    /**
     * Replaces every row with the given events.
     */
    public void addAll(List<MuseumEvent> events) {
        eventList.clear();
        eventList.addAll(events);
        notifyDataSetChanged();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_event_row, parent, false);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        MuseumEvent event = eventList.get(position);

        holder.title.setText(event.getTitle());
        // Same text as the detail screen: "dd/MM/yyyy - dd/MM/yyyy" and "2.5 km".
        holder.date.setText(getDate(event.getEvent_start_time()) + " - " + getDate(event.getEvent_end_time()));
        holder.distance.setText(String.valueOf(event.getDistance()) + " km");

        Glide.with(context)
                .load(event.getImage())
                .error(R.drawable.no_image_box)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    /**
     * Input is seconds; the text is dd/MM/yyyy, as DetailUpcomingEventsActivity.getDate gives it.
     */
    public static String getDate(long timestamp) {
        return DetailUpcomingEventsActivity.getDate(timestamp);
    }

    public class EventViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView date;
        TextView distance;

        public EventViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.eventImage);
            title = itemView.findViewById(R.id.eventTitle);
            date = itemView.findViewById(R.id.eventDate);
            distance = itemView.findViewById(R.id.eventDistance);
        }
    }
}
