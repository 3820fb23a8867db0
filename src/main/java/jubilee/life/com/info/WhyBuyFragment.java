package jubilee.life.com.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jubilee.life.com.R;
import jubilee.life.com.common.AppState;

public class WhyBuyFragment extends Fragment {
    View rootView;
    TextView messageView;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_why_buy, paramViewGroup, false);
        this.messageView = this.rootView.findViewById(R.id.textView);
        showText();
        return this.rootView;
    }

    /**
     * Shows the message of the current entry. showingHealthCards picks which list and index are read.
     * Any failure, such as an index out of range, is only logged and leaves the layout's own text.
     */
    void showText() {
        try {
            if (AppState.showingHealthCards) {
                this.messageView.setText(AppState.healthCards.get(AppState.selectedCardPosition).message);
                return;
            }
            this.messageView.setText(AppState.planList.get(AppState.planIndex).message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
