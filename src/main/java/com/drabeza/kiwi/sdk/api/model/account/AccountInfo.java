/*
 * Identifies the account by a UUID and an identity pool identifier. It has getters only, so its
 * fields are filled from outside the class; AccountProfile holds one.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.util.UUID;

@KeepGettersSetters
public class AccountInfo {

    private UUID accountUUID;
    private String identityPoolIdentifier;

    public UUID getAccountUUID() {
        return accountUUID;
    }

    public String getIdentityPoolIdentifier() {
        return identityPoolIdentifier;
    }
}
