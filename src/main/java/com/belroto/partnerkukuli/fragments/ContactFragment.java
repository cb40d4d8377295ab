/*
 * Runs a contact screen that shows link icons from stored social addresses and sends an email and
 * message as a form POST over OkHttp. Each outcome is reported with a toast and an analytics
 * event. onAttach keeps the hosting activity, and onViewCreated calls initView and then runs the
 * same interstitial ad logic as the about screen. initView gets Utils and LocalStorage from the
 * application, reads the channel name and social links, and wires the send button, the message
 * watcher, the field taps, fonts, header and icons. Network callbacks run off the main thread and
 * return to it through runOnUiThread, checking myActivity again because onDestroy and onDetach set
 * it to null.
 */
package com.belroto.partnerkukuli.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnerkukuli.utils.network.Endpoints;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ContactFragment extends Fragment {

    Activity myActivity;
    ImageView imgBelroto, imgFacebook, imgTwitter, imgInstagram, imgGooglePlus, imgWeb;
    Utils utils;
    ScrollView scrollContact;
    EditText edtxtEmail, edtxtMessage;
    ImageButton btnSend;
    LinearLayout contactActiv;
    TextView txtSendHeader, txtSendMessage;
    /**
     * The social fields start empty; prepareSocialView hides any icon whose value is null or
     * shorter than two characters.
     */
    String socialFacebook="", socialTwitter="", socialWebsite="", socialGoogle="", socialInstagram="", belrotoUrl="", channelname;
    /**
     * Comes from the application. initView reads from it without a null check, so its first call
     * needs an attached activity.
     */
    LocalStorage localStorage;

    public ContactFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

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
        View view= inflater.inflate(R.layout.layout_fragment_contact, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

        // Init all based views.
        initView(view);

        // We enable the ad implementation on this fragment.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No ad is shown on first launch; otherwise a set login flag is reset to false and
                // this one ad is skipped. Exceptions are printed and ignored.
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

    private void initView(View view){

        if (utils==null && myActivity!=null) {
            utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
        }

        if (localStorage==null && myActivity!=null) {
            localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
        }

        contactActiv = view.findViewById(R.id.contactActiv);
        imgBelroto = view.findViewById(R.id.imgBelroto);
        imgFacebook = view.findViewById(R.id.imgFacebook);
        imgTwitter = view.findViewById(R.id.imgTwitter);
        imgInstagram = view.findViewById(R.id.imgInstagram);
        imgGooglePlus =view.findViewById(R.id.imgGooglePlus);
        imgWeb =  view.findViewById(R.id.imgWeb);
        txtSendHeader =view.findViewById(R.id.txtSendHeader);
        txtSendMessage=view.findViewById(R.id.txtSendMessage);
        edtxtMessage = view.findViewById(R.id.messageEditText);
        edtxtEmail=  view.findViewById(R.id.messageEmailEditText);
        scrollContact=    view.findViewById(R.id.scrollContact);

        channelname =localStorage.getString("channelname", "");
        socialFacebook =localStorage.getString("social_facebook", "");
        socialGoogle =localStorage.getString("social_google", "");
        socialWebsite =localStorage.getString("social_website", "");
        socialInstagram =localStorage.getString("social_instagram", "");
        socialTwitter =localStorage.getString("social_twitter", "");

        // An empty channel name still leaves the fixed base part, which is longer than two
        // characters, so this icon stays visible.
        belrotoUrl ="https://videoportal.example/"+ channelname;

        btnSend =  view.findViewById(R.id.imgbtnSend);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btnSend) {

                // Each tap builds a new client for its one request.
                OkHttpClient client= new OkHttpClient();
                // Spaces are stripped before validation, and the form body below sends the
                // stripped address.
                String email=edtxtEmail.getText().toString().replaceAll(" ", "");

                // This event is sent before any validation, so every tap is counted, including
                // rejected ones.
                MainActivity.utils.getGoogleAnalytics(). sendEventAnalytics("contact_us", "send_form_click");

                // An invalid email clears the field and shows a toast, and no request goes out.
                if(!isValidEmail(email)){

                    edtxtEmail.setText(null);
                    if(myActivity!=null){

                        Toast.makeText(myActivity, getResources().getString(R.string.enter_valid_email), Toast.LENGTH_LONG).show();

                        utils.getGoogleAnalytics(). sendEventAnalytics("contact_us", "send_form_error_invalid_email");
                    }
                }

               // This check runs whether or not the email passed, so a bad email and a bad message
               // show two toasts. Length counts every character, spaces included: "Hi there" has 8
               // and is cleared and rejected.
               if(edtxtMessage.getText().toString().length()<10){

                   edtxtMessage.setText(null);

                   if(myActivity!=null){

                       Toast.makeText(myActivity, getResources().getString(R.string.enter_valid_message), Toast.LENGTH_LONG).show();

                       utils.getGoogleAnalytics(). sendEventAnalytics("contact_us", "send_form_error_invalid_message");
                   }
               }
               else if (isValidEmail(email)) {

                   // The form carries the channel name, the space-stripped email and the message
                   // exactly as typed, with no trimming.
                   FormBody body = new FormBody.Builder()
                    .add("id", channelname)
                    .add("email", email)
                    .add("message", edtxtMessage.getText().toString())
                    .build();

                    // enqueue returns at once and runs the request in the background; both
                    // callbacks arrive off the main thread, which is why each posts its UI work to
                    // the activity.
                    client.newCall(new Request.Builder()
                        .url(Endpoints.saveChannelAppMessage())
                        .post(body)
                        .build())
                        .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {

                            if(myActivity!=null){

                                myActivity.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        // The fragment may have left its activity since.
                                        if (myActivity == null) return;

                                        Toast.makeText(myActivity, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();

                                        utils.getGoogleAnalytics(). sendEventAnalytics("contact_us", "send_form_failed");

                                        // Already on the main thread here, so this nested post
                                        // runs immediately and only prints the stack trace.
                                        myActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                e.printStackTrace();
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {

                            // The body is never read, so it is closed first to release the
                            // connection before any branch runs.
                            response.body().close();

                            // An unsuccessful response shows the failure toast; a successful one
                            // goes to the branch below.
                            if (!response.isSuccessful()) {

                                if (myActivity!= null) {
                                    myActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (myActivity == null) return;

                                            Toast.makeText(myActivity, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();

                                            utils.getGoogleAnalytics(). sendEventAnalytics("contact_us", "send_form_failed");
                                        }
                                    });
                                }
                            } else{

                                // Success feedback, which clears both fields and hides the
                                // keyboard, is shown only when the email sent is valid.
                                if(isValidEmail(email) && myActivity!= null){

                                    myActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                if (myActivity == null) return;

                                                edtxtEmail.setText(null);
                                                edtxtMessage.setText(null);

                                                // The keyboard is hidden using the decor view's
                                                // window token, which works whichever field had
                                                // focus.
                                                InputMethodManager inputManager = (InputMethodManager)  myActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                                                inputManager.hideSoftInputFromWindow(myActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                                Toast.makeText(myActivity, getResources().getString(R.string.message_sent), Toast.LENGTH_LONG).show();

                                                utils.getGoogleAnalytics(). sendEventAnalytics("contact_us", "send_form_success");
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });

        // The send button's background follows the 10-character rule. beforeTextChanged sees the
        // old text and the other two see the new text, so typing the tenth character is judged at
        // 9 first and then at 10, which makes it active.
        edtxtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(edtxtMessage.getText().length()<10){
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send);
                } else{
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send_active);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(edtxtMessage.getText().length()<10){
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send);
                } else{
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send_active);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if(edtxtMessage.getText().length()<10){
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send);
                }
                else{
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send_active);
                }
            }
        });

        // A tap enables the field, makes it focusable by touch and sets its text to black.
        edtxtEmail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                edtxtEmail.setFocusableInTouchMode(true);
                edtxtEmail.setEnabled(true);
                edtxtEmail.setTextColor(Color.parseColor("#000000"));
            }
        });

        edtxtMessage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                edtxtMessage.setFocusableInTouchMode(true);
                edtxtMessage.setEnabled(true);
                edtxtMessage.setTextColor(Color.parseColor("#000000"));
            }
        });

        // Fonts are applied only while an activity is attached; the font load here is not wrapped
        // in a try block.
        if(myActivity!=null){

            Typeface tfRegular= Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            txtSendMessage.setTypeface(tfRegular);
            txtSendHeader.setTypeface(tfRegular);
            edtxtMessage.setTypeface(tfRegular);
            edtxtEmail.setTypeface(tfRegular);
        }

        // The header stays empty for languages other than tr, en and fr. Turkish puts the app name
        // before the header text, while English and French put it after.
        String msg="";
        String appName= getResources().getString(R.string.app_name);

        if(getResources().getString(R.string.language).equals("tr")) {
            msg= appName+ " "+ getResources().getString(R.string.contact_us_form_header);
        } else if(getResources().getString(R.string.language).equals("en")){
            msg=  getResources().getString(R.string.contact_us_form_header)+" "+ appName;
        } else if(getResources().getString(R.string.language).equals("fr")){
            msg=  getResources().getString(R.string.contact_us_form_header)+" "+ appName;
        }

        txtSendHeader.setText(msg);

        prepareSocialView(belrotoUrl, imgBelroto);
        prepareSocialView(socialFacebook, imgFacebook);
        prepareSocialView(socialTwitter, imgTwitter);
        prepareSocialView(socialInstagram, imgInstagram);
        prepareSocialView(socialGoogle, imgGooglePlus);
        prepareSocialView(socialWebsite, imgWeb);

    }

    /**
     * Returns false for null; otherwise the whole sequence must match the platform email pattern,
     * so an empty string fails.
     */
    public static  boolean isValidEmail(CharSequence target) {
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Values that are null or shorter than two characters hide the icon. Any other value makes a
     * tap open it in a web view while an activity is attached. Visibility is only ever set to GONE
     * here, so a shown icon keeps its visibility from the layout.
     */
    public void prepareSocialView(final String socialtag, ImageView imgBtn){

        if(socialtag==null || socialtag.length()<2){
            imgBtn.setVisibility(View.GONE);
        }

        else {

            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(myActivity!=null){
                        utils.openWebView(socialtag, myActivity);
                    }
                }
            });
        }
    }
}
