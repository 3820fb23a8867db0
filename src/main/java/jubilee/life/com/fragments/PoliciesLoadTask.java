/*
 * Builds a PolicyAdapter over AppState.policiesList and sets it on the fragment's list, hiding the
 * shimmer, or shows an error toast when the list is empty.
 */
package jubilee.life.com.fragments;

import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import jubilee.life.com.R;
import jubilee.life.com.adapters.PolicyAdapter;
import jubilee.life.com.common.AppState;

/**
 * Fills the policies list from AppState.policiesList. It changes views, so it has to run on the UI
 * thread.
 */
class PoliciesLoadTask implements Runnable {
    /**
     * Its package-visible adapter, listView and shimmerLayout fields are read and written here; it
     * must be attached, because getContext and requireContext are used.
     */
    final MyPoliciesFragment fragment;

    PoliciesLoadTask(MyPoliciesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // With an empty list the shimmer keeps running and the list gets no adapter.
        if (AppState.policiesList.size() > 0) {
            fragment.adapter = new PolicyAdapter(Objects.requireNonNull(fragment.getContext()), R.layout.my_policies_item, AppState.policiesList);
            fragment.listView.setAdapter(fragment.adapter);

            fragment.shimmerLayout.setVisibility(View.GONE);
            fragment.shimmerLayout.stopShimmer();
        } else {
            Toast.makeText(fragment.requireContext(), "Error occurred Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
