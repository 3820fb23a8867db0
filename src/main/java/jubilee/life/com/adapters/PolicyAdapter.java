/*
 * Lists policies, one row each with policy number, plan, issue date and a formatted sum assured,
 * plus a View Details link. Tapping the link writes the chosen policy number into the shared
 * AppState fields and then starts PolicyOverViewActivity. The policy is handed over through
 * AppState, since the Intent carries no extras.
 */
package jubilee.life.com.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import jubilee.life.com.R;
import jubilee.life.com.activity.PolicyOverViewActivity;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.Policy;

public class PolicyAdapter extends ArrayAdapter<Policy> {
    List<Policy> policies = new ArrayList<>();
    public PolicyAdapter(Context context, int resource, List<Policy> objects) {
        super(context, resource, objects);
        this.policies=objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view =  LayoutInflater.from(getContext()).inflate(R.layout.my_policies_item,parent,false);
        TextView polcyNumTV = view.findViewById(R.id.policiyNumberTextView);
        TextView titleTV    = view.findViewById(R.id.titleTextView);
        TextView issuedOnTV = view.findViewById(R.id.dateIssuedTextView);
        TextView sumAssTV   = view.findViewById(R.id.sumAssuredTextView);
        TextView viewDetails= view.findViewById(R.id.ViewDetailsTextView);
        polcyNumTV.setText("Policy#: "+policies.get(position).policyNumber);
        titleTV.setText(policies.get(position).plan);
        issuedOnTV.setText("Date Issued: "+policies.get(position).commencementDate);
        // Commas are stripped before parsing, so sumAssured must be a plain number once they are
        // removed. For example, "1,250,000" becomes 1250000.0, and "%,.2f" turns it back into
        // "1,250,000.00" using the default locale's grouping, followed by " PKR".
        sumAssTV.setText("Sum Assured: "+ String.format("%,.2f",Double.parseDouble(policies.get(position).sumAssured.replace(",",""))) +" PKR");

        // position is final, so the handler built for this row reads the policy of the row that
        // was tapped.
        viewDetails.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset the shared overview data and open the overview for this policy
                        AppState.policyDetails             =   new JSONObject();
                        // Both AppState fields are written before startActivity, so they already
                        // hold this policy's values when the launch is requested.
                        AppState.policyNumber             = policies.get(position).policyNumber;
                        Intent intent = new Intent(getContext(), PolicyOverViewActivity.class);
                        getContext().startActivity(intent);
                    }
                }
        );
        return view;
    }
}
