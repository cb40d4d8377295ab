/*
 * Base callback type; onVideoAdFailed does nothing unless a subclass overrides it.
 */
package com.belroto.partnerkukuli.utils.ads;

public abstract class AdGoogleLoaderListener {
	
	public void onVideoAdFailed(){}
	
}
