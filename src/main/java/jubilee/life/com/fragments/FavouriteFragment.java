/*
 * Lists the favourites held by CallbackHelper. onCreateView inflates the layout, initViews finds
 * the list and empty-state views and creates the store, then refresh loads the favourites into the
 * shared AppState.favoriteList. It then either attaches a FavouriteAdapter over that list or shows
 * the no-records layout.
 */
package jubilee.life.com.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;


import jubilee.life.com.R;
import jubilee.life.com.adapter.FavouriteAdapter;
import jubilee.life.com.common.AppState;
import jubilee.life.com.storage.CallbackHelper;

public class FavouriteFragment extends Fragment {

    View rootView;
    ListView listView;
    FavouriteAdapter adapter;
    RelativeLayout noRecordsLayout;
    CallbackHelper dataStore;

    public FavouriteFragment() {
        // Required empty public constructor
    }


    private void refresh() {
        dataStore.getFavourites(requireActivity());
        showFavourites();
    }

    private void showFavourites() {
        try {

            // Clears the old list object before the field is pointed at the freshly loaded one, so
            // anything still holding the old list, such as the adapter built in initViews, sees it
            // emptied.
            if (AppState.favoriteList.size() > 0)
                AppState.favoriteList.clear();
            AppState.favoriteList = dataStore.getFavourites(getContext());

            if (AppState.favoriteList.size() > 0) {
                adapter = new FavouriteAdapter(getContext(), R.layout.favourite_item, AppState.favoriteList);
                listView.setAdapter(adapter);
            } else {
                noRecordsLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void initViews() {
        listView = rootView.findViewById(R.id.listView);
        noRecordsLayout = rootView.findViewById(R.id.noRecordsLayout);

        adapter = new FavouriteAdapter(getContext(), R.layout.favourite_item, AppState.favoriteList);

        try {
            dataStore = new CallbackHelper(requireActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        // initViews must come first because refresh uses dataStore and the views it assigns.
        initViews();
        refresh();
        return rootView;


    }
}
