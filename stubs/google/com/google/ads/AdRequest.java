/*
 * Stand-in for the AdMob SDK's AdRequest (an ad service that can't run here): it asks for nothing.
 */
package com.google.ads;

public class AdRequest {
}
