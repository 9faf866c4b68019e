// Stand-in for the Kiwi authentication and profile server: sign-in/up, credentials, passwords, auth tokens, SMS pincodes, account profile, TIM and UOL starts.
package kiwi.server;

import app.auth.ServiceEndpoint;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Keeps accounts in memory. A credential is an email and password, a phone number (with
 * ":carrierId" when a carrier was given) and a pincode, or a Facebook/UOL token alone; its kind
 * shows in the key. Well-formed credentials are accepted: an email looks like one, a phone number
 * has 8 to 15 digits, a pincode 4 to 6, a token at least 8 word characters. A token credential
 * signs in without signing up (the provider vouches for it); the others must sign up first.
 * Sign-in hands out an auth token in the X-Kiwi-Auth-Token header; calls for the signed-in
 * account send it back in the same header.
 */
public final class AuthRoutes {

    private static final String AUTH_TOKEN = "X-Kiwi-Auth-Token";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern MSISDN = Pattern.compile("\\d{8,15}(:\\d+)?");
    private static final Pattern PINCODE = Pattern.compile("\\d{4,6}");
    private static final Pattern TOKEN = Pattern.compile("[\\w.-]{8,}");

    private static final class Credential {
        final UUID account;
        String secret;
        boolean validated;

        Credential(UUID account, String secret, boolean validated) {
            this.account = account;
            this.secret = secret;
            this.validated = validated;
        }
    }

    private enum Kind { EMAIL, MSISDN, TOKEN }

    private static final Map<String, Credential> credentials = new ConcurrentHashMap<>();
    private static final Map<String, UUID> sessions = new ConcurrentHashMap<>();

    /** Registers the auth routes; a test that overrode one puts them back with this. Accounts are kept. */
    public static void register(KiwiStandInServer server) {
        server.route(ServiceEndpoint.SIGN_IN.getPath(), AuthRoutes::signIn);
        server.route(ServiceEndpoint.SIGN_UP.getPath(), AuthRoutes::signUp);
        server.route(ServiceEndpoint.CHECK_CREDENTIAL.getPath(), AuthRoutes::checkCredential);
        server.route(ServiceEndpoint.FORGOT_PASSWORD.getPath(), AuthRoutes::forgotPassword);
        server.route(ServiceEndpoint.CHANGE_PASSWORD.getPath(), AuthRoutes::changePassword);
        server.route(ServiceEndpoint.RESEND_CONFIRMATION_EMAIL.getPath(), AuthRoutes::resendConfirmation);
        server.route(ServiceEndpoint.REFRESH_TOKEN.getPath(), call -> {
            call.status = account(call) != null ? 200 : 401;
            return null;
        });
        server.route(ServiceEndpoint.LINK_ACCOUNT_CREDENTIAL.getPath(), AuthRoutes::linkCredential);
        server.route(ServiceEndpoint.SEND_PINCODE.getPath(), call -> {
            Long msisdn = call.number("msisdn");
            boolean wellFormed = msisdn != null && MSISDN.matcher(msisdn.toString()).matches();
            return answer("send_pincode_status", wellFormed ? "SUCCESS" : "INVALID_PARAMETERS");
        });
        server.route(ServiceEndpoint.FETCH_PROFILE.getPath(), call -> {
            UUID account = account(call);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("operation_status", account != null ? "SUCCESS" : "ERROR_INVALID_TOKEN");
            answer.put("account_profile", account != null ? profile(account) : null);
            return answer;
        });
        server.route(ServiceEndpoint.START_TIM_AUTHENTICATION.getPath(), call -> startAuth(call, "tim",
                call.string("subscription_id") != null && call.string("subscription_id").matches("\\d+")
                        && present(call.string("user_id"))));
        server.route(ServiceEndpoint.UOL_START_AUTH.getPath(), call -> startAuth(call, "uol",
                present(call.string("app_install_id")) && present(call.string("user_id"))));
    }

    private static Object signIn(KiwiStandInServer.Call call) {
        String key = call.string("credential_key");
        String secret = call.string("credential_secret");
        Kind kind = wellFormed(key, secret);
        if (kind == Kind.TOKEN) {
            credentials.putIfAbsent(key, new Credential(UUID.randomUUID(), null, true));
        }
        Credential credential = kind == null ? null : credentials.get(key);
        String status;
        if (kind == null || (credential != null && kind == Kind.EMAIL && !secret.equals(credential.secret))) {
            status = "ERROR_INVALID_CREDENTIAL";
        } else if (credential == null) {
            status = "ERROR_CREDENTIAL_DOES_NOT_EXIST";
        } else {
            if (Boolean.TRUE.equals(call.body.get("pre_validated"))) {
                credential.validated = true;
            }
            status = credential.validated ? "SUCCESS" : "SUCCESS_CREDENTIAL_NOT_VALIDATED";
        }
        Map<String, Object> answer = answer("sign_in_operation_status", status);
        if (status.startsWith("SUCCESS")) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, credential.account);
            call.exchange.getResponseHeaders().set(AUTH_TOKEN, token);
            answer.put("account_profile", profile(credential.account));
            answer.put("link_subscription_operation_status", "NOTHING_TO_LINK");
        }
        return answer;
    }

    /** Email credentials wait for confirmation; the others are valid at once. */
    private static Object signUp(KiwiStandInServer.Call call) {
        String key = call.string("credential_key");
        Kind kind = wellFormed(key, call.string("credential_secret"));
        String status = kind == null ? "ERROR_INVALID_CREDENTIAL"
                : credentials.putIfAbsent(key, new Credential(UUID.randomUUID(), call.string("credential_secret"), kind != Kind.EMAIL)) != null
                ? "ERROR_CREDENTIAL_ALREADY_EXISTS" : "SUCCESS";
        return answer("sign_up_operation_status", status);
    }

    private static Object checkCredential(KiwiStandInServer.Call call) {
        String key = call.query.get("credential_key");
        String platform = call.query.get("platform");
        if (!present(key) || platform == null || !platform.matches("\\d+")) {
            return answer("status", "ERROR_INVALID_PARAMETERS");
        }
        return answer("status", credentials.containsKey(key) ? "CREDENTIAL_EXISTS" : "CREDENTIAL_DOES_NOT_EXIST");
    }

    private static Object forgotPassword(KiwiStandInServer.Call call) {
        String email = call.string("email");
        return answer("status", !present(email) ? "ERROR_MISSING_EMAIL"
                : credentials.containsKey(email) ? "REQUEST_ACCEPTED" : "CREDENTIAL_NOT_FOUND");
    }

    /** Sets the new password on the email credentials of the signed-in account. */
    private static Object changePassword(KiwiStandInServer.Call call) {
        UUID account = account(call);
        String newPassword = call.string("new_password");
        if (account == null || !present(newPassword)) {
            return answer("status", account == null ? "ERROR_INVALID_TOKEN" : "ERROR_MISSING_NEW_PASSWORD");
        }
        for (Map.Entry<String, Credential> entry : credentials.entrySet()) {
            if (entry.getValue().account.equals(account) && kindOf(entry.getKey()) == Kind.EMAIL) {
                entry.getValue().secret = newPassword;
            }
        }
        return answer("status", "SUCCESS");
    }

    private static Object resendConfirmation(KiwiStandInServer.Call call) {
        String email = call.string("email");
        Credential credential = email == null ? null : credentials.get(email);
        return answer("status", !present(email) ? "ERROR_MISSING_EMAIL"
                : credential == null ? "ERROR_CREDENTIAL_NOT_FOUND"
                : credential.validated ? "ERROR_CREDENTIAL_ALREADY_VALIDATED" : "SUCCESS");
    }

    /** Adds a credential to the signed-in account: one per kind, not used by another account. */
    private static Object linkCredential(KiwiStandInServer.Call call) {
        UUID account = account(call);
        String key = call.string("credential_key");
        Kind kind = wellFormed(key, call.string("credential_secret"));
        String status;
        if (account == null) {
            status = "ERROR_INVALID_TOKEN";
        } else if (kind == null) {
            status = "ERROR_INVALID_CREDENTIAL";
        } else if (credentials.containsKey(key)) {
            status = "ERROR_CREDENTIAL_ALREADY_USED";
        } else if (credentials.entrySet().stream().anyMatch(e -> e.getValue().account.equals(account) && kindOf(e.getKey()) == kind)) {
            status = "ERROR_ACCOUNT_ALREADY_HAS_CREDENTIAL_FOR_PLATFORM";
        } else {
            credentials.put(key, new Credential(account, call.string("credential_secret"), kind != Kind.EMAIL));
            status = "SUCCESS";
        }
        return answer("link_account_credential_operation_status", status);
    }

    /** The flow goes on at an auth page of this server for the given install. */
    private static Object startAuth(KiwiStandInServer.Call call, String provider, boolean wellFormed) {
        Map<String, Object> answer = answer("status", wellFormed ? "SUCCESS" : "INVALID_PARAMETERS");
        if (wellFormed) {
            answer.put("auth_url", "http://localhost:" + KiwiStandInServer.PORT + "/auth/" + provider
                    + "?app_install_id=" + call.string("app_install_id"));
        } else {
            answer.put("status_message", "Missing or malformed parameters");
        }
        return answer;
    }

    private static Kind kindOf(String key) {
        return key.contains("@") ? Kind.EMAIL : Character.isDigit(key.charAt(0)) ? Kind.MSISDN : Kind.TOKEN;
    }

    /** The kind of a well-formed credential, null for a malformed one. */
    private static Kind wellFormed(String key, String secret) {
        if (!present(key)) {
            return null;
        }
        Kind kind = kindOf(key);
        boolean wellFormed = kind == Kind.EMAIL ? EMAIL.matcher(key).matches() && present(secret)
                : kind == Kind.MSISDN ? MSISDN.matcher(key).matches() && secret != null && PINCODE.matcher(secret).matches()
                : TOKEN.matcher(key).matches();
        return wellFormed ? kind : null;
    }

    private static UUID account(KiwiStandInServer.Call call) {
        String token = call.header(AUTH_TOKEN);
        return token == null ? null : sessions.get(token);
    }

    private static Map<String, Object> profile(UUID account) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("account_uuid", account.toString());
        info.put("identity_pool_identifier", "localhost:" + account);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("account_info", info);
        profile.put("subscriptions", Collections.emptyList());
        profile.put("context", Collections.emptyMap());
        return profile;
    }

    private static Map<String, Object> answer(String statusField, String status) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(statusField, status);
        answer.put("authentication_integration_status", "NONE");
        return answer;
    }

    private static boolean present(String value) {
        return value != null && !value.isEmpty();
    }
}
