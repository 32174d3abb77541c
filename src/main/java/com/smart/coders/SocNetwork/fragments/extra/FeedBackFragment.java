/*
 * Feedback form: a star rating, a name field and a comment field sent to the server through
 * UsersAPI. On creation getUser fetches the signed-in user's info to prefill the name, and onClick
 * validates the comment and sends name, rating and comment with setRating. Around each request the
 * progress bar is shown and the submit button hidden, then swapped back in both callbacks, so the
 * button cannot be tapped while a request is pending. Most callbacks check isAdded before touching
 * the screen.
 */
package com.smart.coders.SocNetwork.fragments.extra;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.LoginModel;
import com.smart.coders.SocNetwork.models.UsersModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedBackFragment extends Fragment implements View.OnClickListener {
    private RatingBar ratingBar;
    private TextInputLayout CommentWrapper, UserNameWrapper;
    private Button submitBtn;
    /**
     * Read fresh from the form on each submit tap.
     */
    private String UserName, Message, RatingValue;
    public View mView;
    private ProgressBar mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_feed_back, container, false);
        initializeView();
        // Both setup steps must run before getUser, which uses mProgress and submitBtn.
        setupProgressBar();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_feed_back);

        getUser();
        return mView;
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    public void initializeView() {
        ratingBar = (RatingBar) mView.findViewById(R.id.ratingBar);
        // A RatingBar's progress drawable has three layers: background, secondary progress and
        // progress, so index 2 tints filled stars, 1 partly filled ones and 0 empty ones.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.colorGray), PorterDuff.Mode.SRC_ATOP);
        submitBtn = (Button) mView.findViewById(R.id.submitBtn);
        // Shown here, but getUser hides it at once until the user info arrives.
        submitBtn.setVisibility(View.VISIBLE);
        UserNameWrapper = (TextInputLayout) mView.findViewById(R.id.UserNameWrapper);
        CommentWrapper = (TextInputLayout) mView.findViewById(R.id.CommentWrapper);
        submitBtn.setOnClickListener(this);
    }

    private void getUser() {
        mProgress.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.GONE);
        // Sends the user id stored by Utils so the server returns this user's info.
        UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(getActivity()), "https://www.backend.example/Backend/");
        mUsersAPI.getUserInfo(Utils.getID(getActivity()), new Callback<UsersModel>() {
            @Override
            public void success(UsersModel usersModel, Response response) {
                mProgress.setVisibility(View.GONE);
                submitBtn.setVisibility(View.VISIBLE);
                // Only prefills the name; the user can still edit it before sending.
                UserNameWrapper.getEditText().setText(usersModel.getUserName());
            }

            @Override
            public void failure(RetrofitError error) {
                // Left before the answer came: there is no screen to tell.
                if (!isAdded()) {
                    return;
                }
                mProgress.setVisibility(View.GONE);
                submitBtn.setVisibility(View.VISIBLE);
                Utils.Toast(getActivity(), getString(R.string.ServerError));
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitBtn) {
            UserName = UserNameWrapper.getEditText().getText().toString().trim();
            Message = CommentWrapper.getEditText().getText().toString().trim();
            // The float rating becomes text, e.g. three and a half stars gives "3.5" and no stars
            // "0.0".
            RatingValue = String.valueOf(ratingBar.getRating());
            // The check runs on the trimmed comment, so "hello" (5 chars) is rejected and "hello!"
            // (6) passes.
            if (Message.length() <= 5) {
                CommentWrapper.setError(getActivity().getString(R.string.message_is_short));
            } else {
                // Clears an error left by an earlier short comment.
                CommentWrapper.setError(null);
                mProgress.setVisibility(View.VISIBLE);
                submitBtn.setVisibility(View.GONE);
                UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(getActivity()), "https://www.backend.example/Backend/");
                mUsersAPI.setRating(UserName, RatingValue, Message, new Callback<LoginModel>() {
                    @Override
                    public void success(LoginModel loginModel, Response response) {
                        if (!isAdded()) {
                            return;
                        }
                        // The toast shows the server's own message from the reply.
                        Utils.Toast(getActivity(), loginModel.getMessage());
                        mProgress.setVisibility(View.GONE);
                        submitBtn.setVisibility(View.VISIBLE);
                        // Only the comment is cleared; name and rating stay for the next submit.
                        CommentWrapper.getEditText().setText("");

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded()) {
                            return;
                        }
                        mProgress.setVisibility(View.GONE);
                        submitBtn.setVisibility(View.VISIBLE);
                        Utils.Toast(getActivity(), getString(R.string.ServerError));
                    }
                });
            }
        }
    }


}
