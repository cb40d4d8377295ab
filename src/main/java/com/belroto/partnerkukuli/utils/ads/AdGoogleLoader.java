/*
 * Builds Google AdView banners inside a given RelativeLayout and reports on them. Each loadAd maps
 * Size to an AdSize and attaches a listener that requests the impression URL on load and the click
 * URL on open. It then starts the request, using a test-device request when the ad_debug string
 * resource reads "true". The first overload works through activity.runOnUiThread and shows or
 * hides the layout itself. The other two remove a progress bar and pass the result and row
 * position to the adapter listener that the constructor stored, picked by ListenerType.
 */
package com.belroto.partnerkukuli.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.adapters.LeaderboardPointTableAdapter;
import com.belroto.partnerkukuli.adapters.ListFragmentVideoListAdapter;
import com.belroto.partnerkukuli.adapters.PlaylistModeAdapter;
import com.belroto.partnerkukuli.adapters.SocialFeedAdapter;
import com.belroto.partnerkukuli.adapters.SurveyAdapter;
import com.belroto.partnerkukuli.adapters.WallAdapter;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;

/**
 * Verilen adUnitId icin google reklamlarini yukler.
 * 
 */
public class AdGoogleLoader {

	/**
	 * Set only by the Activity constructor; the first loadAd overload calls runOnUiThread on it,
	 * so it needs this constructor.
	 */
	private Activity activity;
	private Context context;
	/**
	 * Each constructor sets at most one of these listeners and leaves the rest null; the loadAd
	 * callbacks skip null listeners.
	 */
	private WallAdapter.Listener wallAdapterListener;
	private SocialFeedAdapter.Listener socialFeedAdapterListener;
	private ListFragmentVideoListAdapter.Listener listFragmentVideoListAdapterListener;
	private SurveyAdapter.Listener surveyAdapterListener;
	private PlaylistModeAdapter.Listener playlistModeAdapterListener;
	private LeaderboardPointTableAdapter.Listener leaderboardPointTableListener;

	/**
	 * Chooses which stored listener the position-based loadAd overloads notify. VIDEO has no case
	 * and notifies nobody; LEADERBOARD is told only of failures.
	 */
	public enum ListenerType {
		WALL,LEADERBOARD, PLAYLIST, HOMEPAGE, FEED, VIDEO, SURVEY
	}

	/**
	 * Maps one-to-one onto the AdSize constant of the same name; a null Size leaves the AdView
	 * without a size.
	 */
	public enum Size {
		MEDIUM_RECTANGLE, BANNER, LARGE_BANNER
	}

	public AdGoogleLoader(Context context) {
		this.context = context;
	}

	public AdGoogleLoader(Activity activity) {
		this.activity = activity;
		this.context = activity;
	}

	public AdGoogleLoader(Context context, WallAdapter.Listener wallAdapterListener) {
		this.context = context;
		this.wallAdapterListener = wallAdapterListener;
	}

	public AdGoogleLoader(Context context, SocialFeedAdapter.Listener socialFeedAdapterListener) {
		this.context = context;
		this.socialFeedAdapterListener = socialFeedAdapterListener;
	}

	public AdGoogleLoader(Context context,
			ListFragmentVideoListAdapter.Listener listFragmentVideoListAdapterListener) {
		this.context = context;
		this.listFragmentVideoListAdapterListener = listFragmentVideoListAdapterListener;
	}

	public AdGoogleLoader(Context context, SurveyAdapter.Listener surveyAdapterListener) {
		this.context = context;
		this.surveyAdapterListener = surveyAdapterListener;
	}

	
	public AdGoogleLoader(Context context, PlaylistModeAdapter.Listener playlistModeAdapterListener) {
		this.context = context;
		this.playlistModeAdapterListener = playlistModeAdapterListener;
	}
	
	public AdGoogleLoader(Context context, LeaderboardPointTableAdapter.Listener leaderboardPointTableListener) {
		this.context = context;
		this.leaderboardPointTableListener = leaderboardPointTableListener;
	}
	
	/**
	 * Replaces the layout's content with a new AdView on the UI thread and returns the view at
	 * once, before it is attached or loaded. On failure the layout is cleared and set GONE, so the
	 * empty slot takes no space. On load MainActivity resets the sticky padding, and any exception
	 * from that is printed and ignored; then the layout becomes VISIBLE.
	 */
	public AdView loadAd(final RelativeLayout layout, final Size size, final String adUnitId, final String impression, final String click) {
		final AdView adView = new AdView(context);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				layout.setBackgroundColor(Color.TRANSPARENT);
				layout.removeAllViews();
				layout.invalidate();

				adView.setAdUnitId(adUnitId);
				if (size == Size.BANNER) {
					adView.setAdSize(AdSize.BANNER);
				} else if (size == Size.LARGE_BANNER) {
					adView.setAdSize(AdSize.LARGE_BANNER);
				} else if (size == Size.MEDIUM_RECTANGLE) {
					adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
				}

				// Goes on if either a size was picked or the unit id reads back non-null, so a
				// null Size with a unit id still tries to load.
				if (adView.getAdSize() != null || adView.getAdUnitId() != null) {

					adView.setAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(int errorCode) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									layout.setBackgroundColor(Color.TRANSPARENT);
									layout.removeAllViews();
									layout.invalidate();
									if (layout.getVisibility() == View.VISIBLE) {
										layout.setVisibility(View.GONE);
									}
								}
							});
							super.onAdFailedToLoad(errorCode);
						};

						@Override
						public void onAdLoaded() {
							// The impression URL is sent on every onAdLoaded call for this view,
							// not just the first one.
							SingleRequestClient adImpressionReportClient = new SingleRequestClient(context);
							adImpressionReportClient.execute(impression);

							activity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										MainActivity.setPaddingforSticky();
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (layout.getVisibility() == View.GONE) {
										layout.setVisibility(View.VISIBLE);
									}

								}
							});
							super.onAdLoaded();
						}

						@Override
						public void onAdOpened() {
							SingleRequestClient adClickReportClient = new SingleRequestClient(context);
							adClickReportClient.execute(click);
							super.onAdOpened();
						}
					});

					layout.addView(adView);

					AdRequest adRequest = null;
					// When the resource is "true" in any letter case, the request registers this
					// device as a test device under the upper-case md5 of its ANDROID_ID. Any
					// other string, such as "yes", parses as false and sends a normal request.
					if (Boolean.parseBoolean(activity.getResources().getString(R.string.ad_debug))) {
						adRequest = new AdRequest.Builder().addTestDevice(
								((PartnerApplication) activity.getApplicationContext()).getUtils().md5(
										Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase())
								.build();
					} else {
						adRequest = new AdRequest.Builder().build();
					}
					adView.loadAd(adRequest);
				}
			}
		});

		return adView;

	}
	
	

	/**
	 * Builds the AdView directly, without posting to the UI thread and without clearing the
	 * layout, then adds it to layout and returns it. On load it hides progressBar and removes it
	 * from containerLayout, sends the impression URL, reports the position to the listener chosen
	 * by listenerType, and shows the layout. On failure only the listener is told, so the progress
	 * bar and layout stay as they are.
	 */
	public AdView loadAd(ListenerType listenerType,final  Size size,final  RelativeLayout containerLayout, final ProgressBar progressBar,
			final RelativeLayout layout, final String adUnitId, final String impression, final String click, final int position) {
		// Ad loading
		layout.setBackgroundColor(Color.TRANSPARENT);
		final AdView adView = new AdView(context);
		adView.setAdUnitId(adUnitId);
		if (size == Size.BANNER) {
			adView.setAdSize(AdSize.BANNER);
		} else if (size == Size.LARGE_BANNER) {
			adView.setAdSize(AdSize.LARGE_BANNER);
		} else if (size == Size.MEDIUM_RECTANGLE) {
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		}

		if (adView.getAdSize() != null || adView.getAdUnitId() != null) {

			adView.setAdListener(new AdListener() {
				public void onAdOpened() {
					SingleRequestClient adClickReportClient = new SingleRequestClient(context);
					adClickReportClient.execute(click);
					super.onAdOpened();
				}

				@Override
				public void onAdLoaded() {
					
					progressBar.setVisibility(View.GONE);
					containerLayout.removeView(progressBar);
					
					SingleRequestClient adImpressionReportClient = new SingleRequestClient(context);
					adImpressionReportClient.execute(impression);

					// Example: listenerType SURVEY with position 3 calls
					// surveyAdapterListener.onAdLoaded(3) if that listener was given; LEADERBOARD
					// and VIDEO notify nobody here.
					switch (listenerType) {
					case WALL:
						if (wallAdapterListener != null) {
							wallAdapterListener.onAdLoaded(position);
						}
						break;
					case FEED:
						if (socialFeedAdapterListener != null) {
							socialFeedAdapterListener.onAdLoaded(position);
						}
						break;
					case HOMEPAGE:
						if (listFragmentVideoListAdapterListener != null) {
							listFragmentVideoListAdapterListener.onAdLoaded(position);
						}
						break;
					case SURVEY:
						if (surveyAdapterListener != null) {
							surveyAdapterListener.onAdLoaded(position);
						}
						break;
					case PLAYLIST:
						if (playlistModeAdapterListener != null) {
							playlistModeAdapterListener.onAdLoaded(position);
						}
					default:
						break;
					}

					if (layout.getVisibility() == View.GONE) {
						layout.setVisibility(View.VISIBLE);
					}

					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					switch (listenerType) {
					case WALL:
						if (wallAdapterListener != null) {
							wallAdapterListener.onAdFailed(position);
						}
						break;
					case FEED:
						if (socialFeedAdapterListener != null) {
							socialFeedAdapterListener.onAdFailed(position);
						}
						break;
					case HOMEPAGE:
						if (listFragmentVideoListAdapterListener != null) {
							listFragmentVideoListAdapterListener.onAdFailed(position);
						}
						break;
					case SURVEY:
						if (surveyAdapterListener != null) {
							surveyAdapterListener.onAdFailed(position);
						}
						break;
					case PLAYLIST:
						if (playlistModeAdapterListener != null) {
							playlistModeAdapterListener.onAdFailed(position);
						}
						break;
					case LEADERBOARD:
						if (leaderboardPointTableListener != null) {
							leaderboardPointTableListener.onAdFailed(position);
						}
					default:
						break;

					}
					super.onAdFailedToLoad(errorCode);
				}
			});

			// The layout is not emptied first, so calling this again on the same layout adds a
			// second AdView next to the first.
			layout.addView(adView);
			AdRequest adRequest = null;
			// Reads resources through context rather than activity, so this overload also works
			// with instances made by the Context constructors.
			if (Boolean.parseBoolean(context.getResources().getString(R.string.ad_debug))) {
				adRequest = new AdRequest.Builder().addTestDevice(
						((PartnerApplication) context.getApplicationContext()).getUtils().md5(
								Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase())
						.build();
			} else {
				adRequest = new AdRequest.Builder().build();
			}
			adView.loadAd(adRequest);
		}
		
		return adView;

	}
	
	
	
	/**
	 * Behaves like the previous overload, but it empties the layout first and returns nothing. A
	 * reused layout therefore ends up holding only the new AdView, and callers get no handle to
	 * it.
	 */
	public void loadAd(final RelativeLayout layout,final  RelativeLayout containerLayout, final ProgressBar progressBar,
			final ListenerType listenerType,final Size size, final String adUnitId, final String impression, final String click, final int position) {
		// Ad loading
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.removeAllViews();
		layout.invalidate();

		AdView adView = new AdView(context);
		adView.setAdUnitId(adUnitId);
		if (size == Size.BANNER) {
			adView.setAdSize(AdSize.BANNER);
		} else if (size == Size.LARGE_BANNER) {
			adView.setAdSize(AdSize.LARGE_BANNER);
		} else if (size == Size.MEDIUM_RECTANGLE) {
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		}

		if (adView.getAdSize() != null || adView.getAdUnitId() != null) {

			adView.setAdListener(new AdListener() {
				public void onAdOpened() {
					SingleRequestClient adClickReportClient = new SingleRequestClient(context);
					adClickReportClient.execute(click);
					super.onAdOpened();
				}

				@Override
				public void onAdLoaded() {
					
					progressBar.setVisibility(View.GONE);
					containerLayout.removeView(progressBar);
					
					SingleRequestClient adImpressionReportClient = new SingleRequestClient(context);
					adImpressionReportClient.execute(impression);

					switch (listenerType) {
					case WALL:
						if (wallAdapterListener != null) {
							wallAdapterListener.onAdLoaded(position);
						}
						break;
					case FEED:
						if (socialFeedAdapterListener != null) {
							socialFeedAdapterListener.onAdLoaded(position);
						}
						break;
					case HOMEPAGE:
						if (listFragmentVideoListAdapterListener != null) {
							listFragmentVideoListAdapterListener.onAdLoaded(position);
						}
						break;
					case SURVEY:
						if (surveyAdapterListener != null) {
							surveyAdapterListener.onAdLoaded(position);
						}
						break;
					case PLAYLIST:
						if (playlistModeAdapterListener != null) {
							playlistModeAdapterListener.onAdLoaded(position);
						}
						break;
					default:
						break;
					}

					if (layout.getVisibility() == View.GONE) {
						layout.setVisibility(View.VISIBLE);
					}

					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					switch (listenerType) {
					case WALL:
						if (wallAdapterListener != null) {
							wallAdapterListener.onAdFailed(position);
						}
						break;
					case FEED:
						if (socialFeedAdapterListener != null) {
							socialFeedAdapterListener.onAdFailed(position);
						}
						break;
					case HOMEPAGE:
						if (listFragmentVideoListAdapterListener != null) {
							listFragmentVideoListAdapterListener.onAdFailed(position);
						}
						break;
					case SURVEY:
						if (surveyAdapterListener != null) {
							surveyAdapterListener.onAdFailed(position);
						}
						break;
					case PLAYLIST:
						if (playlistModeAdapterListener != null) {
							playlistModeAdapterListener.onAdFailed(position);
						}
						break;
					case LEADERBOARD:
						if (leaderboardPointTableListener != null) {
							leaderboardPointTableListener.onAdFailed(position);
						}
					default:
						break;

					}
					super.onAdFailedToLoad(errorCode);
				}
			});

			layout.addView(adView);
			AdRequest adRequest = null;
			if (Boolean.parseBoolean(context.getResources().getString(R.string.ad_debug))) {
				adRequest = new AdRequest.Builder().addTestDevice(
						((PartnerApplication) context.getApplicationContext()).getUtils().md5(
								Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase())
						.build();
			} else {
				adRequest = new AdRequest.Builder().build();
			}
			adView.loadAd(adRequest);
		}

	}


	
}
