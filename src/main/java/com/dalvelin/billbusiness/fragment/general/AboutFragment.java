/*
 * Shows one of four text pages, chosen by the "from" string in the fragment's arguments: user
 * agreement, privacy policy, contact us, or the about page for any other value. The text comes
 * from lookup data cached in Hawk under "lookUpData". onCreateView parses that cache into
 * LookUpData and fills the title view and the HTML-rendered content view. onActivityCreated then
 * gives the root view focus so that the hardware back key, like the back icon, swaps a new
 * HomeFragment into the main content frame.
 */
package com.dalvelin.billbusiness.fragment.general;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.models.AboutService;
import com.dalvelin.billbusiness.models.ContactUs;
import com.dalvelin.billbusiness.models.LookUpData;
import com.dalvelin.billbusiness.models.PrivacyPolicy;
import com.dalvelin.billbusiness.models.UserAgreement;
import com.dalvelin.billbusiness.tools.transformers.GsonTransformer;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;
import com.orhanobut.hawk.Hawk;

import java.util.Objects;

public class AboutFragment extends Fragment {

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // The back icon does not pop the back stack; it replaces this fragment in
        // content_main_frame with a freshly built HomeFragment.
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame);
            }
        });

        // Without cached lookup data nothing below runs, and both text views keep whatever the
        // layout defines.
        if (Hawk.contains("lookUpData")) {
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_content = view.findViewById(R.id.tv_content);

            // The cached value is turned back into a JSON string with toString and parsed by
            // GsonTransformer, and each branch below reads one section of the result.
            LookUpData lookUpData = GsonTransformer.transform(Hawk.get("lookUpData").toString(), LookUpData.class);

            Bundle extras = getArguments();
            // With no arguments, no "from" key or a null "from", no page is chosen and the views
            // stay untouched, so callers must pass "from" to get any text.
            if (extras != null) {
                if (extras.containsKey("from")) {

                    String from = extras.getString("from");

                    if (from != null) {
                        switch (from) {
                            case "use_agreement" :
                                //userAgreement
                                UserAgreement userAgreement = lookUpData.getUserAgreement();
                                tv_title.setText(userAgreement.getTitle());
                                // The content is HTML, so Html.fromHtml renders its markup as
                                // styled text instead of showing raw tags.
                                tv_content.setText(Html.fromHtml(userAgreement.getContent()));
                                break;

                            case "privacy_policy" :
                                //privacyPolicy
                                PrivacyPolicy privacyPolicy = lookUpData.getPrivacyPolicy();
                                tv_title.setText(privacyPolicy.getTitle());
                                tv_content.setText(Html.fromHtml(privacyPolicy.getContent()));
                                break;

                            case "contact_us" :
                                //contactUS
                                ContactUs contactUs = lookUpData.getContactUs();
                                tv_title.setText(contactUs.getTitle());
                                tv_content.setText(Html.fromHtml(contactUs.getContent()));
                                break;

                            // Any non-null value other than the three above shows the about page.
                            default:
                                //about
                                AboutService aboutService = lookUpData.getAboutService();
                                tv_title.setText(aboutService.getTitle());
                                tv_content.setText(Html.fromHtml(aboutService.getContent()));
                                break;
                        }
                    }
                }
            }
        }

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // receives the back key; requireNonNull fails at once if no view was created.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of BACK is consumed by returning true, so the swap runs once per
                // press; other keys return false and are handled as usual.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentUtils.replaceFragment(getActivity(), new HomeFragment(), R.id.content_main_frame);

                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
