/*
 * Lets the user pick one or more ways to be contacted (email, SMS, letter) before starting
 * ClaimActivity. Each option's handler toggles a selected flag and a mode string together and
 * swaps the drawables on its label. Continue joins the chosen mode strings into
 * AppState.communicationMode. initViews resets every flag and mode before setupClickListeners
 * wires the handlers, so each new view starts with nothing selected.
 */
package jubilee.life.com.fragments.claims;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import jubilee.life.com.R;
import jubilee.life.com.activity.ClaimActivity;
import jubilee.life.com.common.AppState;

/**
 * A simple {@link Fragment} subclass.
 */
public class ClaimsFragment extends Fragment {

    View rootView;

    CardView emailCard, letterCard;
    Button continueButton;
    TextView emailText, letterText, smsText;

    /**
     * Only letterSelected has an initializer here; all three are reset in initViews, which runs on
     * every onCreateView.
     */
    boolean emailSelected, smsSelected, letterSelected = false;

    /**
     * Each holds its mode name when selected and the empty string otherwise, so the join in the
     * Continue handler never sees null.
     */
    String emailMode, smsMode, letterMode;

    public ClaimsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_claims, container, false);

        initViews();
        setupClickListeners();
        return rootView;
    }

    /**
     * The three toggles are independent, so any combination can be chosen.
     */
    void setupClickListeners() {
        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!emailSelected) {
                    emailSelected = true;
                    emailMode = "email";
                    // When selected, the option icon stays at the start and ic_deselect appears at
                    // the end; deselecting removes only the end drawable.
                    emailText.setCompoundDrawablesRelativeWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_email_selected)
                            , null, getActivity().getResources().getDrawable(R.drawable.ic_deselect), null);
                    System.out.println();

                } else {
//                    deactivate it
                    emailSelected = false;
                    emailMode = "";
                    emailText.setCompoundDrawablesRelativeWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_email_selected)
                            , null, null, null);
                }
            }
        });

        letterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!letterSelected) {
                    letterSelected = true;
                    letterMode = "letter";
                    letterText.setCompoundDrawablesRelativeWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_letter_selected)
                            , null, getActivity().getResources().getDrawable(R.drawable.ic_deselect), null);
                    System.out.println();

                } else {
//                    deactivate it
                    letterSelected = false;
                    letterMode = "";
                    letterText.setCompoundDrawablesRelativeWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_letter_selected)
                            , null, null, null);
                }
            }
        });

        // The SMS toggle listens on its text view, while email and letter listen on their cards.
        smsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!smsSelected) {
                    smsSelected = true;
                    smsMode = "sms";
                    smsText.setCompoundDrawablesRelativeWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_sms_selected)
                            , null, getActivity().getResources().getDrawable(R.drawable.ic_deselect), null);
                    System.out.println();

                } else {
//                    deactivate it
                    smsSelected = false;
                    smsMode = "";
                    smsText.setCompoundDrawablesRelativeWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_sms_selected)
                            , null, null, null);
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no option selected, only a toast is shown and communicationMode stays null.
                if (emailSelected || smsSelected || letterSelected) {
                    // continue
                    AppState.communicationMode = (emailMode + "," + smsMode + "," + letterMode).replaceAll(",+", ",").replaceAll("^,|,$", "");
                    System.out.println("Communication Mode : " + AppState.communicationMode);
                    startActivity(new Intent(getContext(), ClaimActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Toast.makeText(getContext(), "Please select atleast one option", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The fragment instance can outlive its view, so the fields would keep an old selection after
     * the view is recreated; resetting them here keeps them in step with the freshly inflated,
     * unselected drawables.
     */
    void initViews() {
        letterSelected = false;
        smsSelected = false;
        emailSelected = false;
        emailMode = smsMode = letterMode = "";

        continueButton = rootView.findViewById(R.id.continueBTN);

        emailCard = rootView.findViewById(R.id.emailCard);
        CardView smsCard = rootView.findViewById(R.id.smsCard);
        letterCard = rootView.findViewById(R.id.letterCard);

        emailText = rootView.findViewById(R.id.email);
        letterText = rootView.findViewById(R.id.letter);
        smsText = rootView.findViewById(R.id.sms);

        // Cleared on each new view so a mode from an earlier visit does not linger in AppState;
        // only Continue sets it again.
        AppState.communicationMode = null;
    }
}
