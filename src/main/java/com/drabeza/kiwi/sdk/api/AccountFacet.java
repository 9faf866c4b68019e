/*
 * Reads the account profile stored on the device, or fetches it again, in both cases inside
 * AsyncExecutor tasks. A fetch asks ProfileFetcher for scope ACCOUNT_ALL. Only a SUCCESS answer
 * that carries a profile is stored through ProfileSessionManager and passed to onSuccess; every
 * other outcome reaches onError as a FetchAccountResponse holding a reason text.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountProfileListener;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountResponse;
import com.drabeza.kiwi.sdk.profile.model.FetchProfileFailedException;

import java.util.concurrent.Future;

import app.auth.AccountProfileStore;
import app.auth.AsyncExecutor;
import app.auth.NetworkException;
import app.auth.ProfileFetchResponse;
import app.auth.ProfileFetcher;
import app.auth.ProfileOperationStatus;
import app.auth.ProfileRequest;
import app.auth.ProfileScope;
import app.auth.ProfileSessionManager;

/**
 * The signed-in account's profile: the copy kept on the device, or a fresh one from the servers.
 */
public class AccountFacet {

    private final Context context;

    public AccountFacet(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * The future holds null when no account is signed in.
     */
    public Future<AccountProfile> retrieveLocalAccountProfile() {
        return AsyncExecutor.submit(() -> AccountProfileStore.getInstance(context).get());
    }

    /**
     * Off the caller's thread; the fetched profile replaces the stored one before onSuccess.
     */
    public void fetchAccountProfile(final FetchAccountProfileListener listener) {
        AsyncExecutor.submit(() -> {
            try {
                ProfileFetchResponse response = ProfileFetcher.getInstance(context).fetch(new ProfileRequest(ProfileScope.ACCOUNT_ALL));
                // Both checks matter: a SUCCESS answer without a profile still goes to onError,
                // with the reason "Server answered SUCCESS".
                if (response.getOperationStatus() == ProfileOperationStatus.SUCCESS && response.getAccountProfile() != null) {
                    ProfileSessionManager.getInstance(context).updateAccountProfile(response.getAccountProfile());
                    listener.onSuccess(response.getAccountProfile());
                } else {
                    listener.onError(new FetchAccountResponse("Server answered " + response.getOperationStatus()));
                }
            } catch (NetworkException | FetchProfileFailedException e) {
                listener.onError(new FetchAccountResponse(e.getMessage()));
            }
            // The task's result is dropped because the method returns nothing; null only completes
            // the task.
            return null;
        });
    }
}
