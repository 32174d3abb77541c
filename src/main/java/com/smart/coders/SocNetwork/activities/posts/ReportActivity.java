/*
 * Lets the user report either a feed post or a comment, chosen by which integer extra arrives
 * nonzero in the starting intent. onCreate reads FeedID and CommentID, builds the views, then
 * shows the matching layout and fills the shared reason spinner with post or comment wording;
 * FeedID is checked first, so it wins when both are set. The spinner listener keeps the current
 * label in getReason, and a tap on the floating button sends it with the free-text reason through
 * PostsAPI. A success toasts the server message, closes this screen and opens MainActivity; a
 * failure restores the button and shows the prepared server-error snackbar.
 */
package com.smart.coders.SocNetwork.activities.posts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.PostsAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.ResponseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;

    private Spinner SpinnerReport;

    private TextInputLayout OtherReason;

    /**
     * Last label reported by the spinner listener; the visible text itself is sent, not its
     * position, so editing a label changes what the server receives.
     */
    private String getReason;

    private String getOtherReason;

    /**
     * Zero means no comment is being reported, which is also what Bundle.getInt returns when the
     * extra is missing; onCreate and onClick both rely on that.
     */
    private int CommentID;

    /**
     * Same zero convention as CommentID, for the post being reported.
     */
    private int FeedID;

    private LinearLayout CommentLayout;

    private LinearLayout PostLayout;

    private FloatingActionButton floatingActionButton;


    private ProgressBar mProgress;

    private Snackbar snackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);


        // Without extras both IDs stay 0, so neither layout branch below runs and the spinner gets
        // no adapter.
        if (getIntent().getExtras() != null) {
            CommentID = getIntent().getExtras().getInt("CommentID");
            FeedID = getIntent().getExtras().getInt("FeedID");
        }
        // initializeView must run before the branch below, because that branch uses PostLayout,
        // CommentLayout and SpinnerReport, which are null until it assigns them.
        setupProgressBar();
        setupToolbar();
        initializeView();
        setupSnackBar();

        // Checked before CommentID, so if both extras are nonzero the post layout and post wording
        // are used.
        if (FeedID != 0) {
            PostLayout.setVisibility(View.VISIBLE);
            CommentLayout.setVisibility(View.GONE);
            populateSpinnerReasonFeed();
        } else if (CommentID != 0) {
            CommentLayout.setVisibility(View.VISIBLE);
            PostLayout.setVisibility(View.GONE);
            populateSpinnerReasonComment();
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_Report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        // Tints the spinning drawable with the accent color; SRC_IN keeps the drawable's shape and
        // replaces only its color.
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent),
                android.graphics.PorterDuff.Mode.SRC_IN);
    }

    public void setupSnackBar() {
        // Built once here and shown only from the request failure callbacks, so every failure
        // reuses this same server-error message.
        snackbar = Snackbar.make(findViewById(R.id.ParentLayoutNewReport), getString(R.string.ServerError),
                Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.BLUE);
        View snackbarView = snackbar.getView();
        // snackbar_text is the support library's own id for the message view inside the snackbar,
        // which is why it is looked up on the snackbar's view.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just closes this screen; every item, including Up, still goes on to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void initializeView() {

        PostLayout = (LinearLayout) findViewById(R.id.PostLayout);
        CommentLayout = (LinearLayout) findViewById(R.id.CommentLayout);
        SpinnerReport = (Spinner) findViewById(R.id.Reason);
        OtherReason = (TextInputLayout) findViewById(R.id.OtherReasonWrapper);

        // The spinner reports the label text of the chosen row; onNothingSelected leaves the
        // earlier getReason unchanged.
        SpinnerReport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String Reason = parent.getItemAtPosition(position).toString();
                ReasonSelectedItem(Reason);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        floatingActionButton = (FloatingActionButton) findViewById(R.id.InsertBtn);

        floatingActionButton.setVisibility(View.VISIBLE);
        // onClick checks the view ID, so this activity can serve as the listener for further views
        // without mixing up their taps.
        floatingActionButton.setOnClickListener(this);
    }

    private void populateSpinnerReasonFeed() {
        List<String> reasons = new ArrayList<String>();
        reasons.add("I don't like this post");
        reasons.add("This post is spam or a scam");
        reasons.add("This post puts people at risk");
        // The app name is read from resources, so this one label follows localisation while the
        // other labels are fixed English text.
        reasons.add("This post shouldn't be on  " + getString(R.string.app_name));
        // Last entry pairs with the OtherReason field, but that field's text is sent with every
        // report, whichever spinner entry is chosen.
        reasons.add("other reason");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reasons);
        SpinnerReport.setAdapter(dataAdapter);
    }

    private void populateSpinnerReasonComment() {
        List<String> reasons = new ArrayList<String>();
        reasons.add("I don't like this comment");
        reasons.add("This comment is spam or a scam");
        reasons.add("This comment puts people at risk");
        // Same five-entry layout as the post list, only with comment wording, so positions line up
        // between the two lists.
        reasons.add("This comment shouldn't be on  " + getString(R.string.app_name));
        reasons.add("other reason");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reasons);
        SpinnerReport.setAdapter(dataAdapter);
    }

    public void ReasonSelectedItem(String Reason) {
        getReason = Reason;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.InsertBtn) {
            // Read at tap time and trimmed, so input of only spaces is sent as an empty string.
            getOtherReason = OtherReason.getEditText().getText().toString().trim();
            mProgress.setVisibility(View.VISIBLE);
            // Hiding the button while the request is in flight stops a second tap from sending a
            // duplicate report; the failure callbacks show it again.
            floatingActionButton.setVisibility(View.GONE);

            PostsAPI postsAPI = APIService.createService(
                    PostsAPI.class, Utils.getToken(ReportActivity.this), "https://backend.example/Backend/");
            // Exactly one ID must be nonzero to choose an endpoint: a comment report needs
            // CommentID set and FeedID 0, a post report the reverse.
            if (CommentID != 0 && FeedID == 0) {
                postsAPI.insertNewReport(CommentID, getReason, getOtherReason, new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel responseModel, Response response) {
                        mProgress.setVisibility(View.GONE);
                        Utils.Toast(ReportActivity.this, responseModel.getMessage());
                        // finish runs before MainActivity starts, so this form is removed from the
                        // back stack and Back from MainActivity does not return to it.
                        finish();
                        Intent intent = new Intent(ReportActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgress.setVisibility(View.GONE);
                        floatingActionButton.setVisibility(View.VISIBLE);
                        snackbar.show();
                    }
                });
            } else if (CommentID == 0 && FeedID != 0) {
                postsAPI.insertNewReportPost(FeedID, getReason, getOtherReason, new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel responseModel, Response response) {
                        mProgress.setVisibility(View.GONE);
                        Utils.Toast(ReportActivity.this, responseModel.getMessage());
                        finish();
                        Intent intent = new Intent(ReportActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgress.setVisibility(View.GONE);
                        floatingActionButton.setVisibility(View.VISIBLE);
                        snackbar.show();

                    }
                });
            }

        }
    }
}
