/*
 * Builds the app's result broadcasts: one reports subscription state, the other the outcome of an
 * account sign-in. Each intent's action is the app's package name plus a fixed suffix, and each
 * intent is limited to that package. The public sign-in variants differ only in how they pick the
 * subscription and in the async flag, and all of them pass through one private builder. A separate
 * helper maps the giftcard SDK's subscription model to the API model.
 */
package com.drabeza.carrierbilling.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drabeza.carrierbilling.business.callback.SubscriptionState;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.kiwi.sdk.android.provider.purchase.giftcard.api.model.KiwiSubscription;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;

public final class BroadcastUtil {

	/**
	 * Copies each field one by one, except platform and status, which go through their create
	 * factories. A null input returns null.
	 */
	@Nullable
	public static Subscription getSubscriptionFrom(@Nullable KiwiSubscription kiwiSubscription) {
		if (kiwiSubscription == null) {
			return null;
		}

		final Subscription subscription = new Subscription();
		subscription.setActivatedAt(kiwiSubscription.getActivatedAt());
		subscription.setCreatedAsTrial(kiwiSubscription.getCreatedAsTrial());
		subscription.setCurrencyCode(kiwiSubscription.getCurrencyCode());
		subscription.setExpiresAt(kiwiSubscription.getExpiresAt());
		subscription.setExternalTransactionId(kiwiSubscription.getExternalTransactionId());
		subscription.setExtraData(kiwiSubscription.getExtraData());
		subscription.setId(kiwiSubscription.getId());
		subscription.setLastRenewAt(kiwiSubscription.getLastRenewAt());
		subscription.setPrice(kiwiSubscription.getPrice());
		subscription.setSku(kiwiSubscription.getSku());
		subscription.setSubscriptionPlatform(SubscriptionPlatform.create(kiwiSubscription.getSubscriptionPlatform()));
		subscription.setSubscriptionStatus(SubscriptionStatus.create(kiwiSubscription.getSubscriptionStatus()));
		subscription.setTrialDurationInDays(kiwiSubscription.getTrialDurationInDays());

		return subscription;
	}

	public static void broadcastSubscriptionStatus(@NonNull final Context context,
												   final boolean state,
												   @Nullable final Subscription subscription) {
		final Bundle extras = new Bundle();
		// The state extra is always present as OK or NOK. The subscription extra is added only
		// when one is given, so receivers must handle its absence.
		extras.putSerializable("EXTRA_SUBSCRIPTION_STATE", state ? SubscriptionState.OK : SubscriptionState.NOK);
		if (subscription != null) {
			extras.putSerializable("EXTRA_SUBSCRIPTION", subscription);
		}

		final Intent broadcastIntent = new Intent(context.getPackageName() + ".drabeza.carrierbillingsdk.SUBSCRIPTION_ACTION");
		// Setting the package makes the broadcast explicit to this app, so only its own receivers
		// get it.
		broadcastIntent.setPackage(context.getPackageName());
		broadcastIntent.putExtras(extras);
		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * Without a SKU no subscription is looked up, so the broadcast carries only the account and a
	 * false async flag.
	 */
	public static void broadcastAccountSignIn(@NonNull final Context context,
											  @Nullable final KiwiAccount account) {
		internalBroadcastAccountSignIn(context, account, null, false);
	}

	/**
	 * Same as the SKU-less sign-in broadcast, but flags the result as asynchronous.
	 */
	public static void broadcastAccountSignInAsync(@NonNull final Context context,
												   @Nullable final KiwiAccount account) {
		internalBroadcastAccountSignIn(context, account, null, true);
	}

	public static void broadcastAccountSignIn(@NonNull final Context context,
											  @Nullable final KiwiAccount account,
											  @Nullable final String sku) {
		Subscription subscription = null;
		// Takes the first subscription, in the account's iteration order, whose SKU equals sku and
		// whose status is ACTIVE or TRIAL. A null account, a null collection or an empty SKU skips
		// the search and sends no subscription.
		if (account != null && account.getSubscriptions() != null && !TextUtils.isEmpty(sku)) {
			for (final Subscription s : account.getSubscriptions()) {
				if (sku.equals(s.getSku()) && (s.getSubscriptionStatus() == SubscriptionStatus.ACTIVE || s.getSubscriptionStatus() == SubscriptionStatus.TRIAL)) {
					subscription = s;
					break;
				}
			}
		}

		internalBroadcastAccountSignIn(context, account, subscription, false);
	}

	public static void broadcastAccountSignInById(@NonNull final Context context,
												  @Nullable final KiwiAccount account,
												  @Nullable final Long subscriptionId) {
		Subscription subscription = null;
		if (account != null && account.getSubscriptions() != null && subscriptionId != null) {
			for (final Subscription s : account.getSubscriptions()) {
				// Matches on id alone and ignores status, so an inactive subscription can be
				// attached.
				if (subscriptionId.equals(s.getId())) {
					subscription = s;
					break;
				}
			}
		}

		internalBroadcastAccountSignIn(context, account, subscription, false);
	}

	private static void internalBroadcastAccountSignIn(@NonNull final Context context,
													   @Nullable final KiwiAccount account,
													   @Nullable final Subscription subscription,
													   final boolean isAsync) {
		final Bundle extras = new Bundle();
		// The async flag is always written, even when false. The account and subscription extras
		// appear only when non-null, so a failed sign-in yields a bundle holding just the flag.
		extras.putBoolean("EXTRA_ACCOUNT_IS_ASYNC", isAsync);
		if (account != null) {
			extras.putSerializable("EXTRA_ACCOUNT", account);
		}
		if (subscription != null) {
			extras.putSerializable("EXTRA_SUBSCRIPTION", subscription);
		}

		final Intent broadcastIntent = new Intent(context.getPackageName() + ".drabeza.carrierbillingsdk.LOGIN_ACCOUNT");
		broadcastIntent.setPackage(context.getPackageName());
		broadcastIntent.putExtras(extras);
		context.sendBroadcast(broadcastIntent);
	}
}
