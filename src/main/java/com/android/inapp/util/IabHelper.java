package com.android.inapp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

/**
 * Connects to the Play store's in-app billing service.
 * google应用内支付的服务连接
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	Context mContext;
	ServiceConnection mServiceConn;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public IabHelper(Context ctx) {
		// Keeps the application context, so this helper never holds the caller's activity, and
		// binding and unbinding go through one context.
		mContext = ctx.getApplicationContext();
	}

	/**
	 * Binds to the store's billing service. When the device has none, the listener gets "billing
	 * unavailable" (3) at once; else it gets success once the service is connected.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limits the bind intent to the store package, because newer Android refuses to bind a
		// service through an implicit intent.
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		// With no service the listener is called at once on this thread and mServiceConn stays
		// null, so dispose then unbinds nothing.
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Subscriptions count as supported only once the billing service says so, and this helper does
	 * not ask it, so they never do.
	 */
	public boolean subscriptionsSupported() {
		return false;
	}

	public void dispose() {
		if (mServiceConn != null && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		// Cleared so that a second dispose does not unbind again.
		mServiceConn = null;
	}
}
