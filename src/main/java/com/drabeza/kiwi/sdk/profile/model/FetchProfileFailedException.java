package com.drabeza.kiwi.sdk.profile.model;

/**
 * The Kiwi servers could not be asked for the account profile, or their answer could not be read.
 */
public class FetchProfileFailedException extends Exception {

    public FetchProfileFailedException(String message) {
        super(message);
    }
}
