package com.belroto.partnerkukuli.activities;

import android.app.Activity;

/**
 * Placeholder until the live screen (issue 7) comes: the activity the list's live banner opens,
 * with the extras wholeObject, streamStatus and ttl.
 */
public class LiveActivity extends Activity {
}
