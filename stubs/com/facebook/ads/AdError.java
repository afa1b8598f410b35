// Stand-in for Facebook Audience Network (com.facebook.ads): there is no ad server here.
// The stand-in never fails a load, so no AdError is ever made.
package com.facebook.ads;

/**
 * Lacks getErrorCode and getErrorMessage of the real AdError.
 */
public class AdError {
}
