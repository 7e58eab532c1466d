// Stand-in for the AdColony ad handed to listeners.
package com.jirbo.adcolony;

public class AdColonyAd {
}
