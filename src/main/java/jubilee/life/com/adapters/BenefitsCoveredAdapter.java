/*
 * Fills one list row per Benefit with its description, commencement date, termination date and sum
 * assured, each copied as plain text from the model fields. The adapter keeps the same list it
 * hands to ArrayAdapter, so the row count and the items read in getView come from one list.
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
import jubilee.life.com.model.Benefit;

public class BenefitsCoveredAdapter extends ArrayAdapter {
    List<Benefit> items = new ArrayList<>();

    public BenefitsCoveredAdapter(Context context, int resource, List<Benefit> objects) {
        super(context, resource, objects);
        // items refers to the caller's list, so later changes to that list show up once the list
        // view is redrawn.
        this.items=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so each row shows only the item at position, with
        // nothing left over from an earlier row.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.benefits_covered_item,null);
        TextView benftTV=   view.findViewById(R.id.benefitTV);
        TextView ternDatTV=   view.findViewById(R.id.terminationDate);
        TextView commDatTV=   view.findViewById(R.id.commencementDateTextView);
        TextView benftAmtTV=   view.findViewById(R.id.benefitAmountTV);

        benftTV.setText(items.get(position).description);
        ternDatTV.setText(items.get(position).terminationDate);
        commDatTV.setText(items.get(position).commenceDate);
        benftAmtTV.setText(items.get(position).sumAssured);
        return view;
    }
}
