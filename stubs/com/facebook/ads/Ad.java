// Stand-in for Facebook Audience Network (com.facebook.ads): there is no ad server here.
package com.facebook.ads;

/**
 * Declares no methods, unlike the real Ad with loadAd and destroy.
 */
public interface Ad {
}
