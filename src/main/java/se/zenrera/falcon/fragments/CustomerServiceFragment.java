/*
 * Shows a customer service screen and wires its four rows to actions. The FAQ and contact rows
 * open in-app activities. The Instagram and Facebook rows first try a URI that an installed app
 * may handle and otherwise fall back to the web page. The click handlers and the version label are
 * set up in onActivityCreated, after onCreateView has inflated the layout, because the views are
 * looked up through the host activity.
 */
package se.zenrera.falcon.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.zenrera.falcon.BuildConfig;
import se.zenrera.falcon.R;
import se.zenrera.falcon.activites.ContactCustomerServiceActivity;
import se.zenrera.falcon.activites.FaqCategoriesActivity;

/**
 * A simple {@link Fragment} subclass showing the customer service options.
 */
public class CustomerServiceFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public CustomerServiceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CustomerServiceFragment.
     */
    public static CustomerServiceFragment newInstance() {
        // No arguments bundle is attached here, so onCreate leaves mParam1 and mParam2 null for
        // fragments created by this method.
        CustomerServiceFragment fragment = new CustomerServiceFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was created without a bundle, so the reads are
        // guarded.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; attaching it here as well would add it twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_customer_service, container, false);
    }

    /**
     * Views are found with getActivity().findViewById, which searches the whole activity layout.
     * That works only once the fragment's view is attached, which is why the wiring lives here and
     * not in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //show Faq activity
        LinearLayout faqLayout = getActivity().findViewById(R.id.faq_layout);
        // Each click starts a new FAQ activity with no extras.
        faqLayout.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), FaqCategoriesActivity.class);
            startActivity(intent);
        });

        //show Instagram
        LinearLayout instagramLayout = getActivity().findViewById(R.id.instagram_layout);
        instagramLayout.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://instagram.com/_u/examplerail/");
            Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);

            // resolveActivity returns null when no installed activity can handle the first URI; in
            // that case the plain profile address is opened instead, normally in a browser.
            if (likeIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(likeIntent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://instagram.com/examplerail/")));
            }
            Log.i("Instagram", "Instagram");
        });


        //show Facebook
        LinearLayout facebookLayout = getActivity().findViewById(R.id.facebook_layout);
        facebookLayout.setOnClickListener(view -> {
            String facebookUrl = "https://www.facebook.com/examplerail";
            String facebookUrlScheme = "fb://facewebmodal/f?href=" + facebookUrl;
            Uri uri = Uri.parse(facebookUrlScheme);
            Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);

            if (likeIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(likeIntent);
            } else {
                Uri uriNew = Uri.parse(facebookUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uriNew));
            }
            Log.i("Facebook", "Facebook");
        });

        //Show contact activity
        LinearLayout contactLayout = getActivity().findViewById(R.id.contact_layout);
        // Each click starts the contact activity with no extras.
        contactLayout.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), ContactCustomerServiceActivity.class);
            startActivity(intent);
        });


        ((TextView) getActivity().findViewById(R.id.application_info)).setText(
                "Example Rail app" + " - Version " + BuildConfig.VERSION_NAME);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface allows an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
