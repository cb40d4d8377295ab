/*
 * Build shim, not app code: WallFragment names CommentActivity, whose first-commit source
 * (src/main/java/com/belroto/partnerkukuli/activities/CommentActivity.java, excluded in pom.xml) joins
 * the build with the comments issue (issue 10), which needs the video screen (issue 8) first. Until
 * then this empty class lets the wall compile. Issue 10 deletes this file with CommentActivity's
 * exclude line. (The file sits outside its package folder so that exclude line does not match it.)
 */
package com.belroto.partnerkukuli.activities;

import android.support.v7.app.AppCompatActivity;

public class CommentActivity extends AppCompatActivity {
}
