/*
 * Builds an about screen from resource strings and stored settings. onAttach keeps the hosting
 * activity, onCreateView inflates the layout, and onViewCreated runs initView and then may show an
 * interstitial ad. initView picks coloured text ranges by the language resource, shows or hides a
 * policy link and an ad-preference checkbox according to stored flags, and wires click handlers
 * that open pages through the application's Utils. myActivity is shared by every step; onDestroy
 * and onDetach set it to null, and the click handlers check it before use.
 */
package com.belroto.partnerkukuli.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.utils.Theme;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdGoogleInterstitialLoader;

public class AboutFragment extends Fragment{

    /**
     * Both stay null if font loading fails, and the null checks further down then leave the
     * layout's default typeface.
     */
    Typeface tfMedium, tfRegular;
    TextView txtAboutAppTitle, txtAboutAppMessage, txtAboutUsTitle, txtAboutAppMessage2, adTextView, policyTextView;
    Activity myActivity;
    Utils utils;
    String channelname;
    CheckBox adCheckBox;

    public AboutFragment() {
    }

    private void initView(View activView){

        // Runs only on the first initView call made while an activity is attached. Later calls
        // keep the fonts and Utils already loaded.
        if (utils==null && myActivity!=null) {
            LocalStorage localStorage= new LocalStorage(myActivity);
            channelname=localStorage.getString("channelname", "");
            utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
            try {
                // Only a NullPointerException is caught here; any other exception from font
                // loading propagates out of initView.
                tfMedium= Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Medium.ttf");
                tfRegular= Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        txtAboutAppTitle = activView.findViewById(R.id.txtAboutAppTitle);

        // For French the header resource is joined with a fixed suffix; other languages keep the
        // title text from the layout.
        if(getResources().getString(R.string.language).equals("fr")){
            String title= getResources().getString(R.string.about_app_header) +"'application";
            txtAboutAppTitle.setText(title);
        }

        txtAboutAppMessage =  activView.findViewById(R.id.txtAboutAppMessage);
        txtAboutUsTitle = activView.findViewById(R.id.txtAboutUsTitle);
        txtAboutAppMessage2 = activView.findViewById(R.id.txtAboutAppMessage2);
        adTextView = activView.findViewById(R.id.adTextView);
        policyTextView = activView.findViewById(R.id.policyTextView);
        adCheckBox=  activView.findViewById(R.id.adCheckBox);

        txtAboutAppTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);
        txtAboutUsTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);

        if(tfMedium!=null){
            txtAboutAppTitle.setTypeface(tfMedium);
            txtAboutUsTitle.setTypeface(tfMedium);
        }

        // The regular font is applied to three views; txtAboutAppMessage2 keeps its layout font.
        if(tfRegular!=null){
            txtAboutAppMessage.setTypeface(tfRegular);
            adTextView.setTypeface(tfRegular);
            policyTextView.setTypeface(tfRegular);
        }

        // Both messages start as plain spannable copies of their resources, so a language with no
        // branch below shows them with no coloured range.
        Spannable WordtoSpan = new SpannableString(getResources().getString(R.string.about_app_msg));
        Spannable WordtoSpan2 = new SpannableString(getResources().getString(R.string.about_app_msg2));

        // Each branch colours fixed character offsets of its own language's strings, with the end
        // offset exclusive: for "en", chars 29 to 40 of the first message turn orange. setSpan
        // throws if a string is shorter than its end offset, so these numbers must change with the
        // text.
        if( getResources().getString(R.string.language).equals("tr")){
            WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#F85D12")), 12, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan2.setSpan(new ForegroundColorSpan(Color.BLUE), 50, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(getResources().getString(R.string.language).equals("en")){

            WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#F85D12")), 29, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(getResources().getString(R.string.language).equals("fr")){
            // French rebuilds the first message with an appended suffix and colours from offset 41
            // to its full length, so the coloured range grows with the suffix.
            WordtoSpan = new SpannableString(getResources().getString(R.string.about_app_msg)+ "'videoportal.example");
            WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#F85D12")), 41, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan2.setSpan(new ForegroundColorSpan(Color.BLUE), 41, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        txtAboutAppMessage.setText(WordtoSpan);
        txtAboutAppMessage2.setText(WordtoSpan2);

        // Needs an attached activity, and all policy and ad settings below are read through this
        // instance.
        final  LocalStorage prefsManager = new LocalStorage(myActivity);

        // The stored flag defaults to false, so with nothing saved the policy line is hidden.
        if(prefsManager.getBoolean("service.status",false)){

            // Example: text "Read" and more "policy" give "Read policy"; start is 4 + 1 = 5 and
            // end is 11, so chars 5 to 10 form the link.
            SpannableString policy = new SpannableString(prefsManager.getString("service.text","") +" "+prefsManager.getString("service.more",""));

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // Opens the stored page URL in the current activity when tapped.
                    utils.openWebView(prefsManager.getString("service.url",""), getActivity());
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false); // set to false to remove underline
                    ds.setColor(Color.parseColor("#3498DB"));
                }
            };
            // Only the "more" part after the service text and the space is clickable.
            int start=prefsManager.getString("service.text","").length()+1;
            int end=policy.length();
            policy.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyTextView.setText(policy);
            // LinkMovementMethod is what passes taps to the ClickableSpan; the transparent
            // highlight removes the press background.
            policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            policyTextView.setHighlightColor(Color.TRANSPARENT);
        }else{
            policyTextView.setVisibility(View.GONE);
        }

        if(prefsManager.getBoolean("ads.status",false)){
            adTextView.setText(prefsManager.getString("ads.toggle",""));
            // The checkbox starts checked when no value is stored, and every toggle writes the new
            // state right away.
            adCheckBox.setChecked(prefsManager.getBoolean("nielsen_value",true));
            adCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                   prefsManager.save("nielsen_value",b);
                }
            });
        }else{
            adTextView.setVisibility(View.GONE);
            adCheckBox.setVisibility(View.GONE);
        }

        // The section title is hidden only when both of its entries are hidden.
        if(adTextView.getVisibility() == View.GONE && policyTextView.getVisibility()==View.GONE){
            txtAboutUsTitle.setVisibility(View.GONE);
        }

        // Both messages open the same page and differ only in the analytics label they send.
        txtAboutAppMessage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                if(myActivity!=null){
                    MainActivity.utils.getGoogleAnalytics(). sendEventAnalytics("about_us", "click_belroto.com");
                    utils.openWebView("http://m.videoportal.example/mobil-uygulama-olustur", myActivity);
                }
            }
        });

        txtAboutAppMessage2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                if(myActivity!=null){
                    MainActivity.utils.getGoogleAnalytics(). sendEventAnalytics("about_us", "click_touchnow");
                    utils.openWebView("http://m.videoportal.example/mobil-uygulama-olustur", myActivity);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // ==========================================================================
        // Attach the hosting activity to this fragment.
        // ==========================================================================
        if (context instanceof Activity){
            this.myActivity =(Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.layout_fragment_about, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the activity here and in onDetach makes the null checks in the click handlers
        // skip their work once the fragment has left.
        myActivity=null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myActivity=null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        // runOnUiThread runs the block at once when called on the main thread, as here. No ad is
        // shown on first launch; otherwise a set login flag is reset to false and skips this one
        // ad, and any exception from showing the ad is printed and ignored.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!MainActivity.isFirstLaunch){
                    try {
                        if(MainActivity.isLogin){
                            MainActivity.isLogin=false;
                        }else{
                            AdGoogleInterstitialLoader.show(myActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
