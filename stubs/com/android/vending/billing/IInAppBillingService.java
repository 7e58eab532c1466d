// Stand-in for the Google Play in-app billing v3 AIDL interface; a remote service answers unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/** Base of a service implementation in this process; a test may hand one in as the bound binder. */
	public static abstract class Stub extends Binder implements IInAppBillingService {
		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The Stub behind the binder when it lives in this process; otherwise the store service,
		 * which here knows of no purchase.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService)
				return (IInAppBillingService) local;
			return new Unpaid(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/** Answers as a store where nothing was ever bought and nothing can be. */
		private static class Unpaid implements IInAppBillingService {
			private static final int RESULT_OK = 0;
			private static final int RESULT_BILLING_UNAVAILABLE = 3;
			private static final int RESULT_ITEM_NOT_OWNED = 8;

			private final IBinder remote;

			Unpaid(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", RESULT_OK);
				bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return bundle;
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return RESULT_ITEM_NOT_OWNED;
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", RESULT_OK);
				bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
				return bundle;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
				return bundle;
			}
		}
	}
}
