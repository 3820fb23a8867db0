package jubilee.life.com.fragments.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jubilee.life.com.R;
import jubilee.life.com.common.AppState;

/**
 * A simple {@link Fragment} subclass.
 */
public class ThingsToNoteFragment extends Fragment {

    View rootView;
    TextView textView;

    public ThingsToNoteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_things_to_note, container, false);

        textView = rootView.findViewById(R.id.textView);

        populateText();

        return rootView;
    }

    /**
     * Shows "Nothing to show" when the value is null or the literal text "null". A bad
     * selectedPosition or missing product list throws; that is caught and only logged, leaving the
     * layout's own text.
     */
    void populateText(){
        try{
        if(AppState.products.get(AppState.selectedPosition).thingsToNote != null
        && !AppState.products.get(AppState.selectedPosition).thingsToNote.equals("null")){
            textView.setText(AppState.products.get(AppState.selectedPosition).thingsToNote);
        }else{
            textView.setText("Nothing to show");
        }
    }catch(Exception e){
            e.printStackTrace();
    }
    }
}
