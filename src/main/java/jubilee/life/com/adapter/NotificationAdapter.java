/*
 * Builds one row per NotificationItem in a ListView, with a thumbnail loaded through Picasso, the
 * title as the main text and the content as the sub text. Rows have no click handling.
 */
package jubilee.life.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import jubilee.life.com.R;
import jubilee.life.com.model.NotificationItem;

public class NotificationAdapter extends ArrayAdapter<NotificationItem>{

    /**
     * This is the same list object given to the superclass, so getCount and items.get(position)
     * agree.
     */
    List<NotificationItem> items = new ArrayList<>();

    public NotificationAdapter(@NonNull Context context, int resource, @NonNull List<NotificationItem> objects) {
        super(context, resource, objects);

        this.items = objects;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // A new row is inflated for every position instead of reusing convertView.
        View customView = layoutInflater.inflate(R.layout.notification_listview_item, parent, false);

        ImageView imageView = customView.findViewById(R.id.imageView);
        TextView mainTextView = customView.findViewById(R.id.mainTextView);
        TextView subTextView = customView.findViewById(R.id.subTextView);

        // Logs each row's title to standard output as it is drawn.
        System.out.println("This NotificationInformationList : " + items.get(position).title);

        // Picasso shows the loading drawable until the image at thumbImage arrives.
        RequestCreator picasso = Picasso.get().load(items.get(position).thumbImage);
        picasso.placeholder(R.drawable.progress_loading);
        picasso.into(imageView);
        mainTextView.setText(items.get(position).title);
        subTextView.setText(items.get(position).content);
        return customView;
    }
}
