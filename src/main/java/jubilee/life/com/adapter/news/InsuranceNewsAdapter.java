/*
 * Builds insurance news rows, each with an image, a title, a star button and a tappable text area.
 * The star handler creates FavouriteItem entries from the row's id, title and image, then adds
 * them to AppState.favoriteList or removes them from it. The text area sets
 * AppState.openedFromInsurance and AppState.insurancePosition, then starts WebViewActivity.
 * Entries saved here carry type "2", which FavouriteAdapter sends to its web view branch.
 */
package jubilee.life.com.adapter.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import jubilee.life.com.R;
import jubilee.life.com.WebViewActivity;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.FavouriteItem;
import jubilee.life.com.model.InsuranceNewsItem;
import jubilee.life.com.storage.CallbackHelper;

/**
 * Insurance news rows with a star button that adds or removes the item in AppState.favoriteList. The
 * list is saved after each change.
 */
public class InsuranceNewsAdapter extends ArrayAdapter<InsuranceNewsItem> {

    /**
     * This is the same list reference passed to the superclass, so positions line up with
     * getCount.
     */
    List<InsuranceNewsItem> items = new ArrayList<>();

    /**
     * Created once with the adapter's context and used to save the whole favourites list after
     * each add or removal.
     */
    CallbackHelper store;

    public InsuranceNewsAdapter(@NonNull Context context, int resource, @NonNull List<InsuranceNewsItem> objects) {
        super(context, resource, objects);
        this.items = objects;
        this.store = new CallbackHelper(context);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // A new row is inflated on each call, so every rebuilt row gets a new handler whose flag
        // starts false.
        View customView = layoutInflater.inflate(R.layout.insurance_news_item_layout, parent, false);

        TextView titleTextView = customView.findViewById(R.id.textView);
        ImageView imageView = customView.findViewById(R.id.imageView);
        FloatingActionButton favouriteButton = customView.findViewById(R.id.add_to_favorites_floatingBtn);
        LinearLayout linearLayout = customView.findViewById(R.id.linear);

        RequestCreator picasso = Picasso.get().load(items.get(position).imageUrl);
        picasso.placeholder(R.drawable.place_holder);
        picasso.into(imageView);
        titleTextView.setText(items.get(position).title);

        favouriteButton.setOnClickListener(new View.OnClickListener() {
            // One flag per row: a star tap toggles only its own row.
            boolean favourited = false;

            @Override
            public void onClick(View v) {
                // The first tap fills the star. The flag does not come from favoriteList, so a row
                // whose id is already saved still starts unfilled.
                if(!favourited){
                    favourited = true;
                    favouriteButton.setImageResource(R.drawable.feedback_star_pink_filled);
                    // An empty list needs no duplicate check, so that branch builds the entry and
                    // adds it directly.
                    if(AppState.favoriteList.size()>0){
                        boolean isThere = false;
                        FavouriteItem favouriteItem =new FavouriteItem();

                        favouriteItem.id =  items.get(position).id;
                        favouriteItem.title =  items.get(position).title;
                        favouriteItem.imageUrl =  items.get(position).imageUrl;
                        // Type "2" is neither "0" nor "1", so FavouriteAdapter opens it in the web
                        // view. Value "-1" is never parsed there.
                        favouriteItem.type =  "2";
                        favouriteItem.value =  "-1";

                        // The loop scans every entry without stopping early, and any matching id
                        // sets isThere.
                        for(int i=0;i<AppState.favoriteList.size();i++){


                            if(AppState.favoriteList.get(i).id.equals(favouriteItem.id)){
                                isThere=true;
                            }
                        }
                        // When the id is already present, nothing is added, saved or shown in a
                        // toast, but the star stays filled from the line above.
                        if(isThere){

                            // basically not to create duplicates
                        }
                        else{
                            Toast.makeText(getContext(), "Added in favourites", Toast.LENGTH_SHORT).show();
                            AppState.favoriteList.add(favouriteItem);
                            System.out.println("List Size :  Insurance : "+AppState.favoriteList.size());
                            // The whole list is saved right after the add, so storage matches
                            // AppState.favoriteList.
                            store.saveFavourites(getContext(), AppState.favoriteList);
                        }
                    }else{

                        FavouriteItem favouriteItem =new FavouriteItem();

                        favouriteItem.id =  items.get(position).id;
                        favouriteItem.title =  items.get(position).title;
                        favouriteItem.imageUrl =  items.get(position).imageUrl;
                        favouriteItem.type =  "2";
                        favouriteItem.value =  "-1";

                        AppState.favoriteList.add(favouriteItem);
                        Toast.makeText(getContext(), "Added in favourites", Toast.LENGTH_SHORT).show();
                        System.out.println("List Size :  Insurance : "+AppState.favoriteList.size());
                        store.saveFavourites(getContext(), AppState.favoriteList);
                    }
                }else{
                    // The second tap restores the empty star and removes every entry with this
                    // row's id.
                    favouriteButton.setImageResource(R.drawable.feedback_star_pink);
                /* If the user liked for the second time, it should change the state of the floating button to original and remove the
                    corresponding object from the list.
                */

                    favourited = false;
                    for(int i=0;i<AppState.favoriteList.size();i++){
                        if(AppState.favoriteList.get(i).id.equals(items.get(position).id)){
                            // i-- makes up for the shift after a removal. For example, with ids
                            // [a, b, a], removing a leaves [b, a], i goes back to 0 and checks b,
                            // then i is 1 and the second a is removed, leaving [b]. The list is
                            // saved after each removal.
                            AppState.favoriteList.remove(i--);
                            Toast.makeText(getContext(), "Removed from favourites", Toast.LENGTH_SHORT).show();
                            System.out.println("List Size :  Insurance : "+AppState.favoriteList.size());
                            store.saveFavourites(getContext(), AppState.favoriteList);
                        }
                    }
                }
            }
        });

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values are set before starting WebViewActivity so it can find the tapped
                // article by its index in this list.
                AppState.openedFromInsurance = true;

                AppState.insurancePosition = position;

                getContext().startActivity(new Intent(getContext(), WebViewActivity.class));

            }
        });
        return customView;
    }

}
