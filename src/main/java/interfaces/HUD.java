/*
 * Heads-up display contract: help texts (plain or forced), action and confirm icons to show and
 * hide, attention reset, reload, drop, visibility, plain or forced updates and a social check.
 */
package interfaces;

public interface HUD {

	public void setEnableHardwareRendering(boolean useHardwareRendering);

	public void clearAttention();

	public void reload();

	public void drop();

	public boolean isVisible();

	public void showHelpDescription(String message);

	public void showHelpDescriptionForced(String message);

	public void showActionIcons();

	public void hideActionIcons();

	public void showConfirmIcons();

	public void showConfirmIcons(boolean showMirrorIcon);

	public void hideConfirmIcons();

	public void update();

	public void update(boolean forceUpdate);

	public void checkSocial();
}
