/*
 * Builds two parallel lists from the providers text: provider keys and their shown labels, always
 * in the order twitter, facebook, google. It shows them as dialog items and maps the tapped index
 * back to a key to start that provider's sign-in. Matching uses contains, so "facebook,google"
 * gives two items. Text naming none of the three gives an empty dialog.
 */
package com.belroto.partnerkukuli.utils.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;

/**
 * The sign-in choices: a dialog with the caller's message and a choice per provider ("all" of them,
 * or those named: "twitter", "facebook", "google"). Twitter answers at once; Facebook and Google
 * answer in the activity's onActivityResult (request codes 5 and 9001), which saves the account
 * through its RequestHelper.
 */
public class LoginUserInterface {

    public static final int REQUEST_TWITTER = 140;
    /**
     * Facebook's answer comes back through the activity's onActivityResult under this code.
     */
    public static final int REQUEST_FACEBOOK = 5;
    public static final int REQUEST_GOOGLE = 9001;

    public static void show(final Activity activity, final RequestHelper requestHelper, final TwitterAuthClient twitterAuthClient,
                            String message, String providers, final LocalStorage localStorage) {
        final ArrayList<String> choices = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        String[] all = {"twitter", "facebook", "google"};
        int[] labels = {R.string.login_twitter, R.string.login_facebook, R.string.login_google};
        for (int i = 0; i < all.length; i++) {
            // "all" takes each provider; otherwise a provider is taken when its name appears
            // anywhere in the text.
            if (providers.equals("all") || providers.contains(all[i])) {
                choices.add(all[i]);
                names.add(activity.getString(labels[i]));
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(message)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "which" indexes names, and choices holds the key at that same index.
                        switch (choices.get(which)) {
                            case "twitter":
                                new TwitterLoginHelper(activity, requestHelper, twitterAuthClient).execute();
                                break;
                            case "facebook":
                                new FacebookLoginHelper(activity, localStorage).execute();
                                break;
                            // Only "google" can reach this branch, since choices holds nothing but
                            // the three keys.
                            default:
                                // The account picker is limited to the "com.google" account type,
                                // and its pick returns under REQUEST_GOOGLE.
                                activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                                        new String[]{"com.google"}, null, null, null, null), REQUEST_GOOGLE);
                        }
                    }
                })
                .show();
    }
}
