package managers;

import static org.junit.Assert.*;

import android.view.View;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import game.Game;
import game.GameState;
import game.Island;
import game.Steps;
import gui.HUD;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
	@Test
	public void theVideoButtonShowsOnceTheServerAllowsVideosAndAWatchedVideoPays() throws Exception {
		Steps.ready();
		View video = HUD.getView().findViewById(R.id.button_video);
		Island.wait(6000);
		assertFalse(video.isShown()); // the server allows no video yet

		Properties api = new Properties();
		api.setProperty("api.allowVungleVideoReward", "true");
		api.setProperty("api.allowAdColonyVideoReward", "true");
		StandInServer.configure(api);
		ApiManager.forceNextApiCallToServer();
		ApiManager.check(Island.game);
		AdManager.init(); // the networks the server allows, as the game starts them when it loads
		Steps.waitFor(() -> video.isShown(), 10000);

		long diamonds = GameState.getAmountDiamonds();
		Island.click("button_video");
		Island.click("dialog_ok");
		assertNotNull(Game.dcm.getGameStateProperty("lastVideoWatchedTimeStamp"));
		Steps.waitFor(() -> GameState.getAmountDiamonds() == diamonds + 13, 20000); // paid 10 s after the start
		assertFalse(video.isShown()); // the next video waits for the cool-down
	}
}
