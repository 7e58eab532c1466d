/*
 * Exercises quests through the HUD quest list and RewardManager. Tapping a quest opens its
 * progress window and stores a per-level shown flag; reaching a goal queues a reward window whose
 * diamonds are credited once; and the rewards button appears from level five. The tests run in
 * name order, and each starts from Steps.ready().
 */
package gui;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import definitions.RewardDefinition;
import game.Game;
import game.GameState;
import game.Island;
import game.Steps;
import managers.RewardManager;
import managers.XpManager;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest {
	@Test
	public void a_tapOnAQuestShowsItsProgressAndMarksItSeen() throws Exception {
		Steps.ready();
		ListView quests = (ListView) HUD.getView().findViewById(R.id.quests);
		// The list fills only after the HUD is drawn, so the test waits for at least one row
		// before clicking.
		Steps.waitFor(() -> quests.isShown() && quests.getCount() > 0, 10000);
		// The test relies on the first row of the list being the first sorted definition, still
		// unseen.
		RewardDefinition first = RewardDefinition.getAllSorted().get(0);
		assertFalse(first.isShown());

		quests.performItemClick(quests.getChildAt(0), 0, 0);
		Steps.waitFor(() -> RewardProgress.isOpen(), 5000);
		assertTrue(Island.texts().contains(first.getName()));
		assertTrue(Island.texts().contains(first.getProgressAsString()));
		assertTrue(first.isShown());
		// The flag is stored under the key, the current level and a suffix; a key k at level 1
		// gives k_level_1_isShown = "1".
		assertEquals("1", Game.dcm.getGameStateProperty(first.getKey() + "_level_" + first.getCurrentLevel() + "_isShown"));

		Island.click("close");
		Steps.waitFor(() -> !RewardProgress.isOpen(), 5000);
	}

	@Test
	public void b_progressQueuesARewardThatIsCreditedOnceWhenShown() throws Exception {
		Steps.ready();
		long diamonds = GameState.getAmountDiamonds();
		// Five received guest flights reach this goal's first level: the stored value becomes 5
		// and its level becomes 1.
		for (int i = 0; i < 5; i++) RewardManager.guestAirplaneReceived();
		assertEquals("5", Game.dcm.getGameStateProperty("reward_receive_incoming_flights_value"));
		assertEquals("1", Game.dcm.getGameStateProperty("reward_receive_incoming_flights_value.level"));

		Steps.waitFor(() -> Reward.isOpen(), 10000);
		// The 10 diamonds are already credited while the window is open.
		assertEquals(diamonds + 10, GameState.getAmountDiamonds());
		Island.wait(600);
		Island.click("reward_close");
		Island.wait(4500);
		assertFalse(Reward.isOpen());
		// The amount is unchanged after closing and waiting, so closing does not credit the reward
		// a second time.
		assertEquals(diamonds + 10, GameState.getAmountDiamonds());
	}

	@Test
	public void c_oneJumpGrantsEveryPassedLevelOnlyOnce() throws Exception {
		Steps.ready();
		long diamonds = GameState.getAmountDiamonds();
		// A jump to 1000 passes three levels; dropping to 800 and going back to 1000 must not
		// grant them again, so the level stays at 3.
		RewardManager.happinessUpdated(1000);
		RewardManager.happinessUpdated(800);
		RewardManager.happinessUpdated(1000);
		assertEquals("3", Game.dcm.getGameStateProperty("reward_happiness_value.level"));
		for (int shown = 1; shown <= 3; shown++) {
			Steps.waitFor(() -> Reward.isOpen(), 10000);
			Island.wait(600);
			Island.click("reward_close");
			Steps.waitFor(() -> !Reward.isOpen(), 5000);
		}
		Island.wait(4500);
		assertFalse(Reward.isOpen());
		// Three windows at 15 diamonds each raise the total by 45, and no fourth window follows.
		assertEquals(diamonds + 3 * 15, GameState.getAmountDiamonds());
	}

	@Test
	public void d_rewardsButtonFromLevelFiveListsTheOpenRewards() throws Exception {
		Steps.ready();
		View button = HUD.getView().findViewById(R.id.button_rewards);
		// Below level five the rewards button is hidden.
		assertFalse(button.isShown());
		while (XpManager.getCurrentLevel() < 5) GameState.addXP(500);
		Steps.closeWindows(6000);
		// the HUD shows its action icons anew when a menu closes
		Island.click("button_market");
		Steps.waitFor(() -> ShopMenu.isOpen(), 5000);
		Island.click("close_shopmenu");
		Steps.waitFor(() -> button.isShown(), 5000);

		Island.open("button_rewards", RewardList.class);
		// The list must show the name of the first reward that is both sorted and visible.
		String first = RewardDefinition.getAllSortedAndVisible().get(0).getName();
		assertTrue(first, Island.texts().contains(first));
		Island.click("close_rewardlist");
		Steps.waitFor(() -> !RewardList.isOpen(), 5000);
	}
}
