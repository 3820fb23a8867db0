/*
 * Builds entertainment news rows showing an image, the title, the description, the publish time
 * and the author. Tapping a card stores the row's index in AppState.entertainmentPosition, clears
 * AppState.openWebFromEntertainment and starts WebViewActivity. The screen is told which article
 * to open only through these shared AppState fields.
 */
package jubilee.life.com.adapter.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import jubilee.life.com.R;
import jubilee.life.com.WebViewActivity;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.EntertainmentNewsItem;

public class EntertainmentNewsAdapter extends ArrayAdapter<EntertainmentNewsItem> {

    /**
     * This is the same list object held by the superclass, so the row count and
     * items.get(position) read the same entries.
     */
    List<EntertainmentNewsItem> items = new ArrayList<>();

    public EntertainmentNewsAdapter(@NonNull Context context, int resource, @NonNull List<EntertainmentNewsItem> objects) {
        super(context, resource, objects);
        this.items = objects;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Each call inflates a new row and ignores convertView.
        View customView = layoutInflater.inflate(R.layout.entertainment_news_item, parent, false);

        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);

        CardView cardView = customView.findViewById(R.id.cardView);
        ImageView newsImageView = customView.findViewById(R.id.newsImageView);
        TextView titleTV = customView.findViewById(R.id.titleTV);
        TextView descriptionTV = customView.findViewById(R.id.descriptionTV);
        TextView publishedTV = customView.findViewById(R.id.publishedTV);
        TextView sourceTV = customView.findViewById(R.id.sourceTV);

        RequestCreator picasso = Picasso.get().load(items.get(position).imageUrl);
        // The place_holder drawable is shown until the image at imageUrl loads.
        picasso.placeholder(R.drawable.place_holder);
        picasso.into(newsImageView);
        titleTV.setText(items.get(position).title);
        descriptionTV.setText(items.get(position).description);
        publishedTV.setText(items.get(position).publishedAt);
        // The author's name fills the field labelled as the source.
        sourceTV.setText(items.get(position).author);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set false and the index is stored before the activity starts, so
                // WebViewActivity can read both when it opens.
                AppState.openWebFromEntertainment = false;
                AppState.entertainmentPosition = position;
                // The activity is started from the adapter's context.
                getContext().startActivity(new Intent(getContext(), WebViewActivity.class));
            }
        });

        return customView;
    }
}
