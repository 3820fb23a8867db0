/*
 * Shows each Nominee as a list row with name, relation, age and share of the benefit. Each getView
 * call inflates a fresh row, and the age row is shown or hidden for each item depending on its age
 * text.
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
import jubilee.life.com.model.Nominee;

public class NomineesAdapter extends ArrayAdapter {
    List<Nominee>nominees = new ArrayList<>();
    public NomineesAdapter(Context context, int resource, List<Nominee> objects) {
        super(context, resource, objects);
        this.nominees=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nominees_item,null);
        TextView nameTV= view.findViewById(R.id.nameTV);
        TextView relationTV= view.findViewById(R.id.relationTV);
        TextView ageTV= view.findViewById(R.id.ageTV);
        TextView shareTV= view.findViewById(R.id.shareTV);
        TextView ageLabel= view.findViewById(R.id.ageLabeltextView);

        // "anyType{}" marks a missing age, so the age row is hidden
        if (nominees.get(position).age.equalsIgnoreCase("anyType{}")){
            ageTV.setVisibility(View.GONE);
            ageLabel.setVisibility(View.GONE);
        }else{
            ageLabel.setVisibility(View.VISIBLE);
            ageTV.setVisibility(View.VISIBLE);
            ageTV.setText(nominees.get(position).age);
        }
        nameTV.setText(nominees.get(position).beneficiary);
        relationTV.setText(nominees.get(position).relation);
        // The share is the text with a percent sign appended, so a benefitPercentage of "50" shows
        // as "50%".
        shareTV.setText(nominees.get(position).benefitPercentage+"%");
        return view;
    }
}
