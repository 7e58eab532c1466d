// Stand-in for the Vungle ad configuration.
package com.vungle.publisher;

public class AdConfig {
	private boolean soundEnabled = true;
	private Orientation orientation = Orientation.matchVideo;
	private boolean incentivized = false;
	private boolean backButtonImmediatelyEnabled = false;

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public void setIncentivized(boolean incentivized) {
		this.incentivized = incentivized;
	}

	public void setBackButtonImmediatelyEnabled(boolean enabled) {
		this.backButtonImmediatelyEnabled = enabled;
	}
}
