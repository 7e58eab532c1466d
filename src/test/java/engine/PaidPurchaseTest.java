/*
 * Runs the game's in-app billing against PaidStore, which Island.start binds as the Play Store's
 * billing service. The tests share one store and one game, which is started once per JVM, and they
 * run in name order. Test a checks that a pack the store already owns at start is consumed,
 * recorded in the game state, credited and reported to the server. Test b buys diamonds from the
 * shop grid and answers the store's purchase screen itself through onActivityResult. It then
 * checks the pack is consumed, reported and credited exactly once.
 */
package engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.android.vending.billing.IInAppBillingService;
import com.soldarix.cia2basis.R;

import game.GameState;
import game.Island;
import game.Steps;
import gui.MoneyReceived;
import gui.ShopMenu;
import gui.component.TwoWayGridView;
import managers.WindowManager;
import server.StandInServer;

/**
 * Name order lets a_ see the pack PaidStore starts with before anything else runs against the
 * store.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidPurchaseTest {
	/** A store in this process where every purchase is paid; at the start it owns one cash pack. */
	static class PaidStore extends IInAppBillingService.Stub {
		/**
		 * Purchase JSON strings that getPurchases reports and consumePurchase removes.
		 */
		final List<String> owned = new ArrayList<String>();
		/**
		 * The SKU of each buy request, in order, so a test can read the latest one.
		 */
		final List<String> buyIntents = new ArrayList<String>();
		final List<String> consumed = new ArrayList<String>();

		PaidStore() {
			// The one pack owned from the start; the game is expected to consume it by
			// "restore-token".
			owned.add(purchase("cash_100000", "GPA.restore", "restore-token", "payload"));
		}

		/**
		 * Builds the INAPP_PURCHASE_DATA JSON. JSONObject.put throws a checked JSONException,
		 * which is rethrown unchecked.
		 */
		static String purchase(String sku, String orderId, String token, String payload) {
			try {
				return new JSONObject().put("productId", sku).put("orderId", orderId).put("purchaseToken", token).put("developerPayload", payload).toString();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			// Both lists are copies, so a later consumption does not change a bundle already
			// returned; each signature entry is the purchase string at the same index.
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned));
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<String>(owned));
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed.add(purchaseToken);
			// Drops every owned purchase whose JSON contains the token, so later getPurchases
			// calls no longer report it; 0 is the success response code.
			owned.removeIf(p -> p.contains(purchaseToken));
			return 0;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			// An empty details list, so the store offers the game no prices.
			bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			buyIntents.add(sku);
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			// The intent action only names the SKU; the test never launches it and instead reads
			// the activity's last intent sender request.
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy." + sku), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}
	}

	static PaidStore store;

	private static void start() throws Exception {
		// One store serves both tests, because once the game runs Island.start ignores the store
		// passed to it.
		if (store == null) store = new PaidStore();
		Island.start(store);
	}

	@Test
	public void a_packOwnedAtStartIsCreditedAndConsumed() throws Exception {
		start();
		Steps.waitFor(() -> store.consumed.contains("restore-token"), 10000);
		assertEquals("100000", SSActivity.dcm.getGameStateProperty("cashPurchased"));
		long cash = GameState.getAmountCash();
		Steps.ready();
		// The balance is only expected to rise by 100000 after Steps.ready, while cashPurchased is
		// already set once the pack is consumed.
		Steps.waitFor(() -> GameState.getAmountCash() == cash + 100000, 10000);
		assertTrue(StandInServer.purchases.containsKey("GPA.restore"));
	}

	@Test
	public void b_paidPackIsCreditedOnceAndConsumed() throws Exception {
		start();
		Steps.ready();
		long diamonds = GameState.getAmountDiamonds();
		Island.click("button_market");
		Steps.waitFor(() -> ShopMenu.isOpen(), 5000);
		TwoWayGridView grid = (TwoWayGridView) WindowManager.getFocusedWindow().getView().findViewById(R.id.grid);
		// The first grid tile is the purchase expected to ask the store for "diamonds_100".
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("diamonds_100", store.buyIntents.get(store.buyIntents.size() - 1));

		// The store's purchase screen answers paid
		ShadowActivity.IntentSenderRequest request = shadowOf(Island.game).getLastIntentSenderRequest();
		// The answer carries the game's own developer payload, as the store would echo it back.
		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", PaidStore.purchase("diamonds_100", "GPA.1", "token-1", Island.game.getDeveloperPayload())).putExtra("INAPP_DATA_SIGNATURE", "sig");
		((SSActivity) Island.game).onActivityResult(request.requestCode, Activity.RESULT_OK, data);
		assertTrue(store.consumed.contains("token-1"));
		assertTrue(StandInServer.purchases.containsKey("GPA.1"));

		Island.click("close_shopmenu");
		Steps.waitFor(() -> MoneyReceived.isOpen(), 10000);
		assertEquals(diamonds + 100, GameState.getAmountDiamonds());
		Steps.closeWindows(5000);
		// Checked again after every window is closed, so a second crediting would fail the test.
		assertEquals(diamonds + 100, GameState.getAmountDiamonds());
	}
}
