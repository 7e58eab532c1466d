package managers;

import static org.junit.Assert.*;

import android.view.View;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import definitions.RewardDefinition;
import definitions.VideoAdReward;
import game.Game;
import game.GameState;
import game.Island;
import game.Steps;
import gui.HUD;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
	@Test
	public void noVideoIsOfferedAndNothingIsCredited() throws Exception {
		Properties api = new Properties();
		api.setProperty("api.allowVungleVideoReward", "true");
		api.setProperty("api.allowAdColonyVideoReward", "true");
		Island.start();
		StandInServer.configure(api);
		ApiManager.forceNextApiCallToServer();
		ApiManager.check(Island.game);
		AdManager.init(); // the video providers the server allows
		Steps.ready();
		long diamonds = GameState.getAmountDiamonds();

		assertEquals("true", Game.dcm.getApiProperty("allowVungleVideoReward"));
		View video = HUD.getView().findViewById(R.id.button_video);
		Island.wait(6000);
		assertFalse(video.isShown());
		for (RewardDefinition def : RewardDefinition.getAllSorted())
			assertFalse(def instanceof VideoAdReward); // no video quest either

		AdManager.showVideo(null);
		Island.wait(11000);
		assertFalse(video.isShown());
		assertEquals(diamonds, GameState.getAmountDiamonds());
		assertEquals(0, RewardDefinition.getCurrentValue(RewardDefinition.WATCH_VIDEOS));
		assertNull(Game.dcm.getGameStateProperty("lastVideoWatchedTimeStamp"));
	}
}
