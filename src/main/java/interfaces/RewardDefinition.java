/*
 * Reward entry contract: key, name, bitmap, a button with text and listener, next-level cash,
 * diamonds, gold and XP, progress as text or scaled to a maximum, and a shown flag.
 */
package interfaces;

import android.graphics.Bitmap;
import android.view.View;

public interface RewardDefinition {

	public Bitmap getBitmap();

	public View.OnClickListener getButtonListener();

	public String getButtonText();

	public String getKey();

	public String getName();

	public long getNextLevelCash();

	public long getNextLevelDiamonds();

	public long getNextLevelGold();

	public long getNextLevelXP();

	public String getProgressAsString();

	public int getProgressRelative(long max);

	public boolean isShown();

	public void setShown(boolean isShown);

	public void onHide();
}
