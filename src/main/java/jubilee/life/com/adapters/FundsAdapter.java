/*
 * Binds FundItem entries into a RecyclerView, one row per fund showing its id, units and value.
 * RecyclerView calls onCreateViewHolder to inflate a row and store its three text views in a
 * FundViewHolder. It then calls onBindViewHolder to fill that holder for a position, and it reuses
 * holders as rows scroll.
 */
package jubilee.life.com.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jubilee.life.com.R;
import jubilee.life.com.model.FundItem;

public class FundsAdapter extends RecyclerView.Adapter<FundsAdapter.FundViewHolder> {

    List<FundItem>funds;

  public FundsAdapter(Context context, int resource, List<FundItem> objects) {

       this.funds = objects;
    }

    @Override
    public int getItemCount() {
        return funds.size();
    }

    @Override
    public void onBindViewHolder(FundsAdapter.FundViewHolder holder, int position) {
        // All three fields are set on each bind, so a reused holder never keeps text from the fund
        // it showed before.
        holder.fundIdText.setText(funds.get(position).fundId);
        holder.fundUnitsText.setText(funds.get(position).fundUnits);
        holder.fundValueText.setText(funds.get(position).fundValue);
    }

    @Override
    public FundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.funds_item,parent,false);
        return new FundViewHolder(view);
    }

    class FundViewHolder extends RecyclerView.ViewHolder{
        TextView fundIdText,fundUnitsText,fundValueText;

        /**
         * The view lookups run once per holder, not on every bind.
         */
        public FundViewHolder(View itemView) {
            super(itemView);

            fundIdText  =   itemView.findViewById(R.id.fundIdTextView);
            fundUnitsText=  itemView.findViewById(R.id.fundUnitsTextView);
            fundValueText=  itemView.findViewById(R.id.fundValueTextView);

        }
    }
}
