/*
 * Lists the user's saved favourites, and each row has a Picasso-loaded image, a title, a remove
 * button and a tappable title area. Remove deletes the entry from AppState.favoriteList by row
 * position, saves the list through CallbackHelper and redraws the list. Tapping the title reads
 * the entry's type and passes values to the next screen through AppState fields. It then starts
 * GetInsuranceActivity, JubileeCardsActivityFirst or WebViewActivity.
 */
package jubilee.life.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import jubilee.life.com.R;
import jubilee.life.com.WebViewActivity;
import jubilee.life.com.activity.GetInsurance.GetInsuranceActivity;
import jubilee.life.com.activity.JubileeCards.JubileeCardsActivityFirst;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.FavouriteItem;
import jubilee.life.com.storage.CallbackHelper;

public class FavouriteAdapter extends ArrayAdapter {

    /**
     * This is the same list object handed to the ArrayAdapter superclass, so the row count and
     * items.get(position) see the same entries.
     */
    List<FavouriteItem> items = new ArrayList<>();
    /**
     * Writes the whole favourites list to storage after each removal.
     */
    CallbackHelper store;

    public FavouriteAdapter(@NonNull Context context, int resource, @NonNull List<FavouriteItem> objects) {
        super(context, resource, objects);

        // Rows are drawn from items, but the click handlers read and change AppState.favoriteList by
        // the same position. Both must hold the same entries in the same order.
        this.items = objects;
        this.store = new CallbackHelper(context);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // A fresh row is inflated on every call, and convertView is not reused.
        View customView = layoutInflater.inflate(R.layout.favourite_item, parent, false);
        try {
            // The flag is cleared each time a row is built, so only a news tap, which sets it true
            // just before starting WebViewActivity, leaves it set.
            AppState.openWebFromFavourite = false;
            ImageView imageView = customView.findViewById(R.id.imageView);
            TextView textView = customView.findViewById(R.id.textView);
            FloatingActionButton removeBtn = customView.findViewById(R.id.remove_btn);
            LinearLayout linearLayout = customView.findViewById(R.id.titleLinearLayout);

            RequestCreator picasso = Picasso.get().load(items.get(position).imageUrl);
            picasso.placeholder(R.drawable.progress_loading);
            picasso.into(imageView);
            textView.setText(items.get(position).title);

            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        try {
                            // The entry is removed by row position from the shared list, then the
                            // whole list is saved and the rows are redrawn. An out-of-range
                            // position or a failed save is caught and only printed.
                            AppState.favoriteList.remove(position);
                            store.saveFavourites(getContext(), AppState.favoriteList);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                }
            });

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = AppState.favoriteList.get(position).id ;
                    String type = AppState.favoriteList.get(position).type;
                    // 0 for Insurance, 1 for JubileeCard, 2 for remaining news;
                    if(type.equals("0")){
                        // For types "0" and "1", value holds a numeric id as text. For example,
                        // type "0" with value "3" sets AppState.selectedPosition to 3 before opening
                        // GetInsuranceActivity.
                        AppState.selectedPosition = Integer.parseInt(AppState.favoriteList.get(position).value);
                        getContext().startActivity(new Intent(getContext(), GetInsuranceActivity.class));
                    }else if(type.equals("1")){
                        // For type "1", the value becomes AppState.planIndex; for example, value
                        // "2" sets planIndex to 2 before JubileeCardsActivityFirst opens.
                        AppState.planIndex = Integer.parseInt(AppState.favoriteList.get(position).value);
                        getContext().startActivity(new Intent(getContext(), JubileeCardsActivityFirst.class));
                    }else{
                        // OPEN NEWS WEBVIEW
                        System.out.println("In the else condition for Understand News and Insurance News");
                        AppState.openWebFromFavourite = true;
                        // Any other type, such as the "2" that InsuranceNewsAdapter stores, opens
                        // the web view. The entry's index in favoriteList is left in
                        // AppState.favouritePosition.
                        AppState.favouritePosition = position;
                        getContext().startActivity(new Intent(getContext(), WebViewActivity.class));
                    }
                }
            });

        }catch (Exception e){
            // An exception while building the row is printed, and the partly filled row is still
            // returned.
            e.printStackTrace();
        }
        return customView;
    }
}
