/*
 * Loads a Google native ad for one slot of a video list, inflates a content-ad or app-install-ad
 * layout for whichever format the server returns, and adds it to the given container. Each loader
 * is built with one of two adapter listeners, and the ListenerType passed to loadVideoListBanner
 * picks which one is told the slot position when loading fails. The isVideoActive flag is shared
 * by every call on the same instance: an app-install ad with video sets it, the end of that video
 * clears it, and while it is set no request is made. The GoogleNativeAd's impression and click
 * URLs are fired through SingleRequestClient when an ad is shown and when it takes the user out of
 * the app.
 */
package com.belroto.partnerkukuli.utils.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.belroto.core.adlib.model.GoogleNativeAd;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.adapters.ListFragmentVideoListAdapter;
import com.belroto.partnerkukuli.adapters.PlaylistModeAdapter;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;

public class AdGoogleNativeLoader {

    private Context context;
    private PlaylistModeAdapter.Listener playlistModeAdapterListener;
    private ListFragmentVideoListAdapter.Listener listFragmentVideoListAdapterListener;
    /**
     * Set only by app-install ads that carry video and cleared in their onVideoEnd callback, so
     * one playing video ad blocks every later load on this instance until it finishes.
     */
    private boolean isVideoActive = false;

    public AdGoogleNativeLoader(Context context, PlaylistModeAdapter.Listener playlistModeAdapterListener) {
        this.context = context;
        this.playlistModeAdapterListener = playlistModeAdapterListener;
    }

    public AdGoogleNativeLoader(Context context, ListFragmentVideoListAdapter.Listener listFragmentVideoListAdapterListener) {
        this.context = context;
        this.listFragmentVideoListAdapterListener = listFragmentVideoListAdapterListener;
    }

    /**
     * PLAYLIST routes load failures to the PlaylistModeAdapter listener and HOMEPAGE to the
     * ListFragmentVideoListAdapter listener; the other choice has a null listener and is skipped.
     */
    public enum ListenerType {
        PLAYLIST, HOMEPAGE
    }

    /**
     * While a video ad is playing, the call returns without a request and without calling
     * onAdFailed, so the slot at position gets neither an ad nor a failure callback.
     */
    public void loadVideoListBanner(final ListenerType listenerType, final GoogleNativeAd googleNativeAd, final LayoutInflater layoutInflater, final RelativeLayout mainLayout, final int position) {

        // no new ad is loaded while a video ad is still playing
        if (!isVideoActive) {

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT).build();

            // Both native formats are registered on the same loader, so only one of the two loaded
            // callbacks runs for a given response.
            AdLoader adLoader = new AdLoader.Builder(context, googleNativeAd.ad_id)
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {

                            // The view is inflated without a parent and only attached to
                            // mainLayout after it has been filled.
                            NativeContentAdView contentAdView = (NativeContentAdView) layoutInflater.inflate(R.layout.layout_item_native_ad, null);
                            // The content area stays invisible while the headline, image and
                            // native ad are bound, and is shown only after setNativeAd.
                            contentAdView.findViewById(R.id.layoutNativeAdContent).setVisibility(View.INVISIBLE);
                            TextView headline = (TextView) contentAdView.findViewById(R.id.txtNativeAdHeadline);
                            headline.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                            headline.setText(nativeContentAd.getHeadline());

                            // Only the first image is shown; with an empty list the image view
                            // keeps whatever the layout gives it.
                            if (nativeContentAd.getImages().size() > 0) {
                                ((ImageView) contentAdView.findViewById(R.id.imgNativeAd)).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                            }

                            // The whole content area is registered as the call-to-action view, so
                            // a tap anywhere on it counts as an ad click.
                            contentAdView.setCallToActionView(contentAdView.findViewById(R.id.layoutNativeAdContent));
                            contentAdView.setNativeAd(nativeContentAd);
                            contentAdView.findViewById(R.id.layoutNativeAdContent).setVisibility(View.VISIBLE);
                            mainLayout.addView(contentAdView);
                            mainLayout.setVisibility(View.VISIBLE);

                            // The impression URL is requested once per loaded ad, after the view
                            // is attached and made visible.
                            new SingleRequestClient(context).execute(googleNativeAd.imp_url);

                        }
                    })
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) layoutInflater.inflate(R.layout.layout_item_native_ad_install, null);
                            appInstallAdView.findViewById(R.id.layoutNativeAdContent).setVisibility(View.INVISIBLE);
                            TextView headline = (TextView) appInstallAdView.findViewById(R.id.txtNativeAdHeadline);
                            headline.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                            headline.setText(nativeAppInstallAd.getHeadline());

                            // The MediaView is looked up before the video check because it is
                            // registered on the ad view after that check.
                            MediaView mediaView = (MediaView) appInstallAdView.findViewById(R.id.mediaView);
                            VideoController vc = nativeAppInstallAd.getVideoController();

                            // With video content the flag is raised until onVideoEnd.
                            if (vc.hasVideoContent()) {
                                isVideoActive = true;
                                appInstallAdView.setMediaView(null);
                                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                    @Override
                                    public void onVideoEnd() {
                                        isVideoActive = false;
                                        super.onVideoEnd();
                                    }
                                });
                            } else {
                                // A non-video app-install ad clears the flag, so loading resumes
                                // even if an earlier video never reported its end.
                                isVideoActive = false;
                            }

                            appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.layoutNativeAdContent));
                            appInstallAdView.setMediaView(mediaView);
                            appInstallAdView.setNativeAd(nativeAppInstallAd);
                            appInstallAdView.findViewById(R.id.layoutNativeAdContent).setVisibility(View.VISIBLE);
                            mainLayout.addView(appInstallAdView);
                            mainLayout.setVisibility(View.VISIBLE);

                            new SingleRequestClient(context).execute(googleNativeAd.imp_url);


                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // The failing slot's position is passed back so the adapter can act on
                            // that one row; a listener left null by the constructor used is
                            // skipped.
                            switch (listenerType) {
                                case PLAYLIST:
                                    if (playlistModeAdapterListener != null) {
                                        playlistModeAdapterListener.onAdFailed(position);
                                    }
                                    break;
                                case HOMEPAGE:
                                    if (listFragmentVideoListAdapterListener != null) {
                                        listFragmentVideoListAdapterListener.onAdFailed(position);
                                    }
                                    break;
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            // Leaving the application after an ad tap is treated as the click, and
                            // the click URL is requested then.
                            new SingleRequestClient(context).execute(googleNativeAd.click_url);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .build();

            // Boolean.parseBoolean is true only for the text "true" in any case. In that case the
            // request registers this device as a test device, using the uppercased md5 from the
            // app utils of the Settings.Secure ANDROID_ID.
            if (Boolean.parseBoolean(context.getResources().getString(R.string.ad_debug))) {
                adLoader.loadAd(new AdRequest.Builder().addTestDevice(((PartnerApplication) context.getApplicationContext()).getUtils().md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase()).build());
            } else {
                // Any other ad_debug value sends a plain request with no test device.
                adLoader.loadAd(new AdRequest.Builder().build());
            }

        }
    }

}
