package jubilee.life.com.deposit;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import c.a.a.e_2;
import c.a.a.m;
import c.a.a.o;
import c.a.a.t;
import c.a.a.v.l;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import h.a.a_2;
import h.a.b_2;
import h.a.c_2;
import jubilee.life.com.R;
import jubilee.life.com.adapters.NomineesAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.Nominee;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

/**
 * Shows the nominees for AppState.policyNumber, from AppState.policyCache or from the network,
 * into the shared AppState.nominees list.
 */
public class NomineesFragment extends Fragment {

    ListView listView;
    View rootView;
    ShimmerFrameLayout shimmerView;
    /**
     * Set before loading starts, so the load runs at most once per fragment instance, whether it
     * succeeds or not.
     */
    private boolean dataLoaded = false;



    /**
     * Uses the cached "nominees" array when present. Any cache miss triggers a fetch, or a toast
     * when offline, except that an empty cache fails silently when offline.
     */
    private void showNominees(){

        try {

            if (!AppState.policyCache.isEmpty())
            {
                if (AppState.policyCache.containsKey(AppState.policyNumber)){

                    c_2 jsonObjectWrapper = AppState.policyCache.get(AppState.policyNumber);

                   if (jsonObjectWrapper != null){

                       if (jsonObjectWrapper.g("nominees")){

                           try {
                               a_2 array = jsonObjectWrapper.c("nominees");

                               // The shared list is refilled in place, so it is cleared first to
                               // avoid duplicate rows.
                               if (AppState.nominees.size() > 0){
                                   AppState.nominees.clear();
                               }


                               for (int i = 0; i < array.g(); i++) {

                                   c_2 jsonObjectWrapper1 = array.c(i);

                                   try {
                                       Nominee nominee = new Nominee();
                                       nominee.beneficiary = jsonObjectWrapper1.f("Beneficiary");
                                       nominee.age =  jsonObjectWrapper1.f("Age");
                                       nominee.relation = jsonObjectWrapper1.f("RELATION_WITH_LA");

                                       // Strip trailing zeros and a dangling decimal point
                                       nominee.benefitPercentage = jsonObjectWrapper1.f("Benefit_PC");
                                       // The dot guard stops whole numbers losing their zeros:
                                       // "100" is kept, while "100.00" becomes "100." and then
                                       // "100", and "12.50" becomes "12.5".
                                       if (nominee.benefitPercentage.contains(".")){
                                           nominee.benefitPercentage = nominee.benefitPercentage.replaceAll("0*$","").replaceAll("\\.$","");
                                       }
                                       AppState.nominees.add(nominee);
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }

                               }

                               // The list is shown even when no rows parsed; this fragment has no
                               // empty-state view.
                               shimmerView.d();
                               shimmerView.setVisibility(View.GONE);
                               listView.setVisibility(View.VISIBLE);

                               NomineesAdapter nomineesAdapter = new NomineesAdapter(Objects.requireNonNull(r()), R.layout.nominees_item, AppState.nominees);
                               listView.setAdapter(nomineesAdapter);

                           }
                           catch (Exception  e)
                           {
                               e.printStackTrace();
                           }

                       }
                       else {

                           if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(k()))){
                               new NomineesFragment.NomineesLoadTask(NomineesFragment.this).execute();
                           }
                           else {
                               Toast.makeText(r(),"No Internet connection",Toast.LENGTH_SHORT).show();
                           }

                       }



                   }

                   else {
                       if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(k()))){
                           new NomineesFragment.NomineesLoadTask(NomineesFragment.this).execute();
                       }
                       else {
                           Toast.makeText(r(),"No Internet connection",Toast.LENGTH_SHORT).show();
                       }
                   }


                }
                else {

                    if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(k()))){
                        new NomineesFragment.NomineesLoadTask(NomineesFragment.this).execute();
                    }
                    else {
                        Toast.makeText(r(),"No Internet connection",Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {

                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(k()))){
                    new NomineesFragment.NomineesLoadTask(NomineesFragment.this).execute();
                }


            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Mirrors showNominees' cache format. The server keys are mapped to the cache keys read there,
     * and the error callback only prints the error.
     */
    private void fetchNominees(final String policyNo){

        m<String> stringRequest = new l(1,
                ApiUrls.nomineesUrl,
                new o.b_2<String>() {
                    @Override
                    public void a(String response) {

                        System.out.println(NomineesFragment.class.getName()+response);

                        // An empty result only shows a toast; the shimmer and list views are left
                        // unchanged.
                        if (response == null || response.equals("[]")) {
                            e1().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(k(), "No Nominees", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // The shared list is cleared before the refill so repeated fetches do
                            // not duplicate rows.
                            if (AppState.nominees.size() > 0){
                                AppState.nominees.clear();
                            }

                            final a_2 nomineesArray = new a_2();

                            c_2 nomineesObject ;
                            try {

                                a_2 resultsObject = new a_2(response);

                                for (int i = 0; i < resultsObject.g(); i++) {

                                    nomineesObject = resultsObject.c(i);

                                    try {

                                        Nominee nominee = new Nominee();
                                        nominee.beneficiary = nomineesObject.f("beneficiary");
                                        nominee.age =  nomineesObject.f("age");
                                        // "relatioN_WITH_LA" is the key read from the response,
                                        // while the cached copy uses "RELATION_WITH_LA". Keep both
                                        // in step with showNominees.
                                        nominee.relation = nomineesObject.f("relatioN_WITH_LA");
                                        nominee.benefitPercentage = nomineesObject.f("benefit_PC");
                                        // The same trimming as in showNominees; "50.00" becomes
                                        // "50".
                                        if (nominee.benefitPercentage.contains(".")){
                                            nominee.benefitPercentage = nominee.benefitPercentage.replaceAll("0*$","").replaceAll("\\.$","");
                                        }


                                        // The untrimmed Benefit_PC is cached, and showNominees
                                        // trims it again when it reads it back.
                                        c_2 jsonObjectWrapper = new c_2();
                                        jsonObjectWrapper.p("Beneficiary",nomineesObject.f("beneficiary"));
                                        jsonObjectWrapper.p("Age",nomineesObject.f("age"));
                                        jsonObjectWrapper.p("RELATION_WITH_LA",nomineesObject.f("relatioN_WITH_LA"));
                                        jsonObjectWrapper.p("Benefit_PC",nomineesObject.f("benefit_PC"));


                                        nomineesArray.o(jsonObjectWrapper);

                                        AppState.nominees.add(nominee);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (k() != null) {
                                    e1().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Cache the nominees under the current policy number
                                            try {

                                                // Stored under AppState.policyNumber together with
                                                // the rest of AppState.policyDetails.
                                                AppState.policyDetails.p("nominees",nomineesArray);

                                                AppState.policyCache.put(AppState.policyNumber,AppState.policyDetails);


                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }


                                            shimmerView.d();
                                            shimmerView.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);

                                            NomineesAdapter nomineesAdapter = new NomineesAdapter(Objects.requireNonNull(r()), R.layout.nominees_item, AppState.nominees);
                                            listView.setAdapter(nomineesAdapter);


                                        }
                                    });

                                    // Set right after the UI update is posted, before it has run,
                                    // and only when k() is non-null.
                                    AppState.nomineesLoaded = true;
                                }
                            }
                            catch (b_2 e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new o.a_2() {
                    @Override
                    public void a(t error) {

                        System.out.println(NomineesFragment.class.getName()+error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> w() {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("policyno", policyNo);
                stringMap.put("token", AppState.authToken);
                return stringMap;
            }
        };


        stringRequest.U(new e_2(
                60000,
                1,
                1.0F));

        VolleySingleton.getInstance(k()).addToRequestQueue(stringRequest);


    }

    /**
     * Must run before loadNominees, which uses both views.
     */
    private void bindViews(){

        listView = rootView.findViewById(R.id.listView);
        shimmerView = rootView.findViewById(R.id.shimmer_view_container);
    }

    private void loadNominees(){

        try {

            showNominees();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    public static class NomineesLoadTask extends AsyncTask<String, Void, String> {

        WeakReference<NomineesFragment> fragmentRef;
        NomineesFragment fragment;

        NomineesLoadTask(NomineesFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            this.fragment = fragmentRef.get();
        }

        @Override
        protected String doInBackground(String... strings) {
            fragment.fetchNominees(AppState.policyNumber);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public View k0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nominees, container, false);

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        return rootView;
    }

    @Override
    public void u1(boolean isFragmentVisible_) {
        super.u1(isFragmentVisible_);
        // Binding and loading happen together, and only on the first visible call where X() is
        // also true.
        if (!dataLoaded && isFragmentVisible_ && X()) {
            dataLoaded = true;
            bindViews();
            loadNominees();
        }
    }
}
