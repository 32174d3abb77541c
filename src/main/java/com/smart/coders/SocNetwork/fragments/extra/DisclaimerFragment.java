/*
 * Shows the app's terms text, fetched from the server as HTML and cached in Realm. When online,
 * getDisclaimer shows a progress dialog, asks GlobalAPI for the terms, renders the reply with
 * clickable links and stores it. When offline, or when the request fails, it shows the first
 * stored ResponseModel instead. The Realm instance opened in getDisclaimer stays in a field so the
 * cached results remain readable in the callback, and onDestroy closes it.
 */
package com.smart.coders.SocNetwork.fragments.extra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.GlobalAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.ResponseModel;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DisclaimerFragment extends Fragment {
    private TextView disclaimer;
    /**
     * Set by getDisclaimer, which onCreateView calls, and closed in onDestroy.
     */
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_disclaimer, container, false);
        disclaimer = (TextView) mView.findViewById(R.id.disclaimer);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_disclaimer);
        // Lets long text scroll inside the view; a successful load replaces it with
        // LinkMovementMethod, which also scrolls and makes links tappable.
        disclaimer.setMovementMethod(new ScrollingMovementMethod());
        getDisclaimer();
        return mView;
    }

    public void getDisclaimer() {
        realm = Realm.getInstance(MainActivity.config);
        RealmQuery<ResponseModel> query = realm.where(ResponseModel.class);
        // Read before the request so the failure path can fall back to it; the query has no
        // filter, so the fallback is whichever stored response comes first.
        final RealmResults<ResponseModel> responseModels = query.findAll();
        if (Utils.isNetworkAvailable(getActivity())) {
            // The dialog is shown only on the network path, and both callbacks hide it again.
            Utils.showDialog(getActivity(), true);
            GlobalAPI mGlobalAPI = APIService.createService(GlobalAPI.class, Utils.getToken(getActivity()), "https://www.backend.example/Backend/");
            mGlobalAPI.getTerms(new Callback<ResponseModel>() {
                @Override
                public void success(ResponseModel responseModel, Response response) {
                    disclaimer.setText(Html.fromHtml(responseModel.getMessage()));
                    disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
                    // Saves the fresh response so a later offline visit can show it.
                    Realm realm = Realm.getInstance(MainActivity.config);
                    realm.beginTransaction();
                    realm.copyToRealm(responseModel);
                    realm.commitTransaction();
                    Utils.hideDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Utils.hideDialog();
                    // With nothing cached, the text stays as the layout left it.
                    if (responseModels.size() != 0) {
                        ResponseModel responseModel = responseModels.where().findFirst();
                        disclaimer.setText(Html.fromHtml(responseModel.getMessage()));
                    }
                }
            });
        } else {
            if (responseModels.size() != 0) {
                ResponseModel responseModel = responseModels.where().findFirst();
                disclaimer.setText(Html.fromHtml(responseModel.getMessage()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
