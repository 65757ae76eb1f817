/*
 * Collects a free-text feedback message, checks that it is not blank and sends it through
 * NetworkCall while a progress dialog is shown. On success the screen pops itself off the back
 * stack and thanks the user; on failure it stays open and shows an error toast. Leaving through
 * the back icon or the back key asks for confirmation whenever text has been typed. Draft text
 * survives recreation: onSaveInstanceState stores it, and onCreate reads it back for bindViews to
 * put into the field.
 */
package in.typecast.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.blackhole.R;
import in.typecast.e.ResultCallback;
import in.typecast.g.NetworkCall;

import java.io.IOException;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, View
        .OnTouchListener {
    private final String fragmentTag = "FeedbackFragment";

    private View rootView = null;
    private ImageView backImageView = null;
    private TextInputLayout contentInputLayout = null;
    private TextInputEditText contentEditText = null;
    private Button submitButton = null;

    /**
     * Draft restored in onCreate; it is an empty string when nothing was saved, and never null by
     * the time bindViews uses it.
     */
    private String savedFeedback = null;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            savedFeedback = savedInstanceState.getString(getString(R.string
                    .CURRENT_FEEDBACK_EXPERIENCE), "");
        } else {
            savedFeedback = "";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The field is null until onViewCreated binds it; in that case nothing is saved and
        // onCreate falls back to an empty draft.
        if (contentEditText != null) {
            outState.putString(getString(R.string.CURRENT_FEEDBACK_EXPERIENCE), contentEditText.getText()
                    .toString());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setupExtras(view);
    }

    private void bindViews(View view) {
        backImageView = view.findViewById(R.id.back_image_view_feedback_fragment);
        contentInputLayout = view.findViewById(R.id
                .content_feedback_text_input_layout);

        contentEditText = view.findViewById(R.id
                .content_feedback_input_edit_text);
        submitButton = view.findViewById(R.id.submit_feedback_button);

        backImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        contentEditText.setText(savedFeedback);
        contentEditText.setOnTouchListener(this);

        submitButton.setSelected(true);
    }

    private void setupExtras(View view) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view_feedback_fragment:
                confirmClose();
                break;

            case R.id.submit_feedback_button:
                // validateInput returns true when the input is invalid, so submission happens only
                // on a false result, and the text sent is trimmed.
                boolean isInvalidData = validateInput();

                if (!isInvalidData) {
                    String experience = contentEditText.getText().toString().trim();
                    submitFeedback(experience);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the field clears any error set by validateInput once the finger lifts;
        // returning false leaves the event to the field's normal handling, such as focus and
        // cursor placement.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.content_feedback_input_edit_text:
                    contentInputLayout.setError(null);
                    break;
            }
        }

        return false;
    }

    private boolean validateInput() {
        boolean isInvalidData = false;

        // Whitespace-only text counts as empty because it is trimmed before the check.
        if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
            isInvalidData = true;
            contentInputLayout.setError("Empty Feedback!");

        }

        return isInvalidData;
    }


    @Override
    public boolean onBackPressed() {
        confirmClose();
        // Returns true because closing is handled here, either directly or after the confirmation
        // dialog.
        return true;
    }

    private void confirmClose() {
        // Unlike validateInput, this checks the untrimmed text, so whitespace alone still triggers
        // the confirmation.
        if (!TextUtils.isEmpty(contentEditText.getText().toString())) {
            showConfirmDialog("Do you want to close without sharing your experience?", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Yes closes the screen; No only dismisses the dialog and keeps
                                // the draft.
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    fragmentManager.popBackStack();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
        } else {
            fragmentManager.popBackStack();
        }
    }

    private void submitFeedback(String experience) {
        showProgress(getResources().getString(R.string.dialog_feedback_message));

        new NetworkCall(activity).submitForm(experience, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object... data) {
                // Every result code is treated as success: the dialog is dismissed, the screen
                // closed and a thank-you toast shown.
                dismissProgress();
                fragmentManager.popBackStack();

                GlobalApp.getInstance().showToast("Thank you for the Feedback",activity);
            }

            @Override
            public void onError(Exception e) {
                dismissProgress();
                String message = null;

                // An IOException is reported as a connection problem and any other exception gets
                // the generic error message; the screen stays open, so the text can be sent again.
                if (e instanceof IOException) {
                    message = getResources().getString(R.string.no_connection_error);
                } else {
                    message = getResources().getString(R.string.something_error);
                }

                GlobalApp.getInstance().showToast(message,activity);
            }
        });
    }

    private void showConfirmDialog(String text, DialogInterface.OnClickListener confirmListener) {
        // No dialog is shown when the activity is gone or finishing, so the close request is then
        // dropped.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(text)
                    .setPositiveButton("Yes", confirmListener)
                    .setNegativeButton("no", confirmListener)
                    .create()
                    .show();
        }
    }
}
