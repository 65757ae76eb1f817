package in.typecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.blackhole.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    private final String fragmentTag = "AboutFragment";

    private View rootView = null;
    private TextView versionTextView = null;
    private TextView copyrightTextView = null;
    private TextView aboutTextView = null;
    private ImageView closeImageView = null;


    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    private void bindViews(View view) {
        versionTextView = view.findViewById(R.id.app_version_text_view);
        copyrightTextView = view.findViewById(R.id.copy_right_text_view);
        aboutTextView = view.findViewById(R.id.about_text_view);
        closeImageView = view.findViewById(R.id.close_image_view);

        // The version name from GlobalApp gets a "v" prefix, so a version name of 1.4 shows as
        // v1.4.
        versionTextView.setText("v" + GlobalApp.getInstance().getVersionName());
        copyrightTextView.setText("Copyright 2017-2018 Example Software Ltd.");

        closeImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_image_view:
                // Uses the fragmentManager set in BaseFragment.onAttach; this closes the screen
                // because showFragment adds it with addToBackStack when it does not replace the
                // current content.
                fragmentManager.popBackStack();
                break;
        }
    }


    @Override
    public boolean onBackPressed() {
        // Reports that this fragment does not handle the back press itself.
        return false;
    }
}
