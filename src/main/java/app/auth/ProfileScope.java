/*
 * Scopes a ProfileRequest can ask for; ACCOUNT_ALL is the only one.
 */
package app.auth;

public enum ProfileScope {
    ACCOUNT_ALL
}
