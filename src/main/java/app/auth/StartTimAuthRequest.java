/*
 * Request body built only through the nested builder, because the fields are private and have no
 * setters. The builder creates one request when it is constructed, and each with-call writes
 * straight into that object. build hands back that same object without copying it. The class-level
 * marshaller turns a built request into a JSON body.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * Request body of the TIM start call: the subscription to authenticate for, the user id the
 * caller gives (its hash) and the locally stored ids.
 */
@KeepGettersSetters
public class StartTimAuthRequest {

    /**
     * One static marshaller instance is shared by every caller that serializes this type.
     */
    public static final RequestBodyMarshaller<StartTimAuthRequest> marshaller = new JsonBodyMarshaller<>();

    private String appInstallId;
    private String subscriptionId;
    private String userId;
    private String loginUserId;

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public static class StartTimAuthRequestBuilder {

        /**
         * Created once per builder, so every with-call and build work on this same instance.
         */
        private final StartTimAuthRequest request = new StartTimAuthRequest();

        public StartTimAuthRequestBuilder withAppInstallId(String appInstallId) {
            request.appInstallId = appInstallId;
            return this;
        }

        public StartTimAuthRequestBuilder withSubscriptionId(String subscriptionId) {
            request.subscriptionId = subscriptionId;
            return this;
        }

        public StartTimAuthRequestBuilder withUserId(String userId) {
            request.userId = userId;
            return this;
        }

        public StartTimAuthRequestBuilder withLoginUserId(String loginUserId) {
            request.loginUserId = loginUserId;
            return this;
        }

        /**
         * No copy is made, so calling with-methods after build changes the request already
         * returned, and a second build returns the same object.
         */
        public StartTimAuthRequest build() {
            return request;
        }
    }
}
