/*
 * Shows each premium deposit as a list row with its prNo, collection date, type, amount, payment
 * mode, and instrument number, date and status. Every field is written first. Then the instrument
 * number row and the instrument status row are each hidden or shown on their own, depending on
 * whether their text marks a missing value. The code never changes the visibility of the
 * instrument date row.
 */
package jubilee.life.com.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jubilee.life.com.R;
import jubilee.life.com.model.PremiumDepositItem;

public class PremiumDepositAdapter extends ArrayAdapter {

    List<PremiumDepositItem> premiumDeposits = new ArrayList<>();

    public PremiumDepositAdapter(Context context, int resource, List<PremiumDepositItem> objects) {
        super(context, resource, objects);
        this.premiumDeposits = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row, and the two toggled rows have their visibility set on
        // every call.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.premium_deposit_item, null);
        TextView prNoTV = view.findViewById(R.id.prNOTV);
        TextView collectionDateTV = view.findViewById(R.id.collectionDateTV);
        TextView typeTV = view.findViewById(R.id.typeTV);
        TextView amountTV = view.findViewById(R.id.amountTV);
        TextView modeTV = view.findViewById(R.id.modeTV);

        TextView InstrnNOTV = view.findViewById(R.id.instrnNOTV);
        TextView InstrnNOLabel = view.findViewById(R.id.instrumentNOLabel);

        TextView InstrDateTV = view.findViewById(R.id.instrDateTV);

        TextView InstrStatusTV = view.findViewById(R.id.instrStatus);
        TextView InstrStatusLabel = view.findViewById(R.id.instrStatusLabel);

        prNoTV.setText(premiumDeposits.get(position).prNo);
        collectionDateTV.setText(premiumDeposits.get(position).collectionDate);
        typeTV.setText(premiumDeposits.get(position).premiumType);
        amountTV.setText(premiumDeposits.get(position).amount);
        modeTV.setText(premiumDeposits.get(position).paymentMode);
        // The instrument text is set even when it is about to be hidden, so a hidden view still
        // holds the placeholder text.
        InstrnNOTV.setText(premiumDeposits.get(position).instrumentNo);
        InstrDateTV.setText(premiumDeposits.get(position).instrumentDate);
        InstrStatusTV.setText(premiumDeposits.get(position).instrumentStatus);

        // "anytype{}" marks a missing value, so the matching row is hidden
        if (premiumDeposits.get(position).instrumentNo.equalsIgnoreCase("anytype{}")){
            InstrnNOTV.setVisibility(View.GONE);
            InstrnNOLabel.setVisibility(View.GONE);
        }else{
            InstrnNOTV.setVisibility(View.VISIBLE);
            InstrnNOLabel.setVisibility(View.VISIBLE);
        }

        // Status is checked separately from the number, so a deposit can show its instrument
        // number while its status row is hidden, or the reverse.
        if (premiumDeposits.get(position).instrumentStatus.equalsIgnoreCase("anytype{}")){
            InstrStatusTV.setVisibility(View.GONE);
            InstrStatusLabel.setVisibility(View.GONE);
        }else{
            InstrStatusLabel.setVisibility(View.VISIBLE);
            InstrStatusTV.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
