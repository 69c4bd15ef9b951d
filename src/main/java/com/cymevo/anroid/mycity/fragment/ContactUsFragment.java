/*
 * Shows the Contact Us layout and, on each resume, restyles the host activity's toolbar: white
 * background, logo hidden, the "heading" argument as its text, and a back icon on the action bar.
 * Tapping the feedback control starts SubmitFeedbackFormActivity with enter and exit animations.
 */
package com.cymevo.anroid.mycity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.activity.SubmitFeedbackFormActivity;

/*
 * Contact Us screen: its heading in the toolbar and a control that opens the feedback form.
 */
public class ContactUsFragment extends Fragment implements View.OnClickListener {

    private View view;
    private RelativeLayout feedbackButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        feedbackButton = (RelativeLayout) view.findViewById(R.id.l_feedback);
        feedbackButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These views belong to the activity, not to this fragment, so the host must contain these
        // ids; the cast below also requires the host to be MainActivity.
        TextView toolbarText = (TextView) getActivity().findViewById(R.id.toolbar_text);
        ImageView toolbarLogo = (ImageView) getActivity().findViewById(R.id.toolbar_logo);
        FrameLayout frame_toolbar = (FrameLayout) getActivity().findViewById(R.id.frame_toolbar);
        frame_toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        toolbarLogo.setVisibility(View.GONE);
        toolbarText.setVisibility(View.VISIBLE);
        // Arguments must have been set before the fragment resumes. The heading is whatever the
        // caller put under "heading", for example "Contact Us" from the drawer or "Write to us" in
        // a test.
        toolbarText.setText(getArguments().getString("heading"));
        ((MainActivity) getActivity()).ab.setHomeAsUpIndicator(R.drawable.ic_back);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.l_feedback:
                startActivity(new Intent(getActivity(), SubmitFeedbackFormActivity.class));
                // Called right after startActivity so that these animations apply to that
                // transition.
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
        }
    }
}
