/*
 * Shows the signed-in user's name and email in an account form: onCreateView inflates the layout,
 * bindViews looks up the form fields, then populateFields copies values from the shared AppState
 * only when loginStatus is 1, otherwise leaving the fields as the layout sets them.
 */
package jubilee.life.com.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import jubilee.life.com.R;
import jubilee.life.com.common.AppState;

public class AccountFragment extends Fragment {

    View rootView;


    EditText NameEditText;
    EditText EmailEditText;

    public AccountFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // Must run before populateFields, which writes into the two fields assigned here.
        bindViews();
         populateFields();
        return rootView;
    }


    void populateFields(){
        try {

            if (AppState.loginStatus == 1) {
                NameEditText.setText(AppState.userName);
                EmailEditText.setText(AppState.email);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    void bindViews(){


        NameEditText = rootView.findViewById(R.id.NameEditText);
        // The number and password fields are looked up into locals only, so nothing in this class
        // fills them.
        EditText NumberEditText = rootView.findViewById(R.id.NumberEditText);
        EmailEditText = rootView.findViewById(R.id.EmailEditText);
        EditText PasswordEditText= rootView.findViewById(R.id.PasswordEditText);
    }
}
