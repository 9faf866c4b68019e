package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.impl;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.context.system.SystemInformation;
import com.drabeza.kiwi.sdk.provider.purchase.core.util.KiwiMediaTrackHelper;
import com.drabeza.kiwi.sdk.provider.purchase.core.util.KiwiUserInfoHelper;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.KiwiPurchaseSbs;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.NetworkUnavailableException;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.TimeoutWaitingPinCodeException;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.AuthResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.AuthenticatedCarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.BaseSubscribeRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.BaseSubscribeResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.CancelSubscriptionRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.CarrierBillingOperationCallbackListener;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.ResponseStatus;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.RestoreSubscriptionResponse;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeRequest;
import com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.SubscribeResponse;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.RequestHandler;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.Callable;

/**
 * Subscription API for the SBS. It allows the caller to subscribe, cancel,
 * authenticate and other operations
 */
class SubscriptionImpl extends AbstractSbsClient implements KiwiPurchaseSbs {

	/**
	 * Creates an empty response of the concrete type T. The generic helper needs this to build its
	 * own fallback responses, because it cannot instantiate T itself.
	 */
	private interface KSupplier<T> {
		T get();
	}

	private static SubscriptionImpl instance;

	/**
	 * Marshallers are created once per instance and reused by every request of their type.
	 */
	private final RequestBodyMarshaller<SubscribeRequest> createSubscribeRequestBodyMarshaller = new JsonBodyMarshaller<SubscribeRequest>();
	
	private final ResponseBodyUnmarshaller<SubscribeResponse> subscribeResponseResponseBodyUnmarshaller = new JsonBodyUnmarshaller<SubscribeResponse>(SubscribeResponse.class);
	
	private final RequestBodyMarshaller<RestoreSubscriptionRequest> createRestoreRequestBodyMarshaller = new JsonBodyMarshaller<RestoreSubscriptionRequest>();
	private final ResponseBodyUnmarshaller<RestoreSubscriptionResponse> createRestoreResponseBodyUnmarshaller = new JsonBodyUnmarshaller<RestoreSubscriptionResponse>(RestoreSubscriptionResponse.class);	
	
	/**
	 * Used only to check the SMS permission before waiting for a pincode.
	 */
	private final SystemInformation systemInformation;
	
	/**
	 * Return the same instance of {@link SubscriptionImpl}
	 */
	public static SubscriptionImpl getInstance(Context context, KiwiSDK sdk) {
		// Lazy singleton. Only the first call's context and sdk are used. Later calls return that
		// same instance and ignore their arguments.
		if (SubscriptionImpl.instance == null) {
			SubscriptionImpl.instance = new SubscriptionImpl(context, sdk);
		}
		return SubscriptionImpl.instance;
	}

	/**
	 * Private, so instances are created only through getInstance.
	 */
	private SubscriptionImpl(Context context, KiwiSDK sdk) {
		super(context, sdk);
		this.systemInformation = new SystemInformation(context);
	}

	public void restoreSubscriptionWithAuthentication(
			final RestoreSubscriptionRequest restoreRequest,
			final Long msisdn,
			final Integer timeoutInSeconds,
			final AuthenticatedCarrierBillingOperationCallbackListener<RestoreSubscriptionResponse> listener) {
		// Returns at once. The work runs on asyncExecutor, and the outcome is delivered only
		// through the callListenerOn methods.
		this.asyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			
				KLog.d(this, "KIWI_SDK_PP_SBS",
						"Received request to restore subscription using SBS. Request: {0}, msisdn: {1}",
						restoreRequest, msisdn);
	
				try {
					// The msisdn is optional. When it is null, the request keeps the msisdn it
					// already had.
					if(msisdn != null)
					{
						restoreRequest.withMsisdn(msisdn);
					}
					
					// Asks the server to send a pincode by SMS. Only PINCODE_SENT_SUCCESSFULLY
					// continues. Any other auth status is reported as an error, copied into a
					// fresh response.
					AuthResponse authResponse = performAuthRequest(restoreRequest);
					
					switch (authResponse.getStatus()) {
	
					case PINCODE_SENT_SUCCESSFULLY:
	
						// Without RECEIVE_SMS the pincode cannot be read, so the listener is told
						// at once. No restore call is sent, even though the SMS was already
						// requested.
						if (!systemInformation
								.checkPermission("android.permission.RECEIVE_SMS")) {
							KLog.w(this,
									"KIWI_SDK_PP_SBS",
									"Performed auth request successfully. Permission to receive SMS not configured. There's no point in waiting for the pincode to arrive");						
							callListenerOnMissingReceiveSMSPermission(listener, "restoure with authentication");
	
						} else {
	
							KLog.d(this,
									"KIWI_SDK_PP_SBS",
									"Performed auth request successfully. Will now wait {0} seconds for pinCode",
									timeoutInSeconds);
	
							try {
	
								// A TimeoutWaitingPinCodeException goes to the listener as a
								// timeout. The restore request is then never sent.
								String pinCode = checkForPinCode(timeoutInSeconds);
	
								final RestoreSubscriptionResponse result = performSubscribeRequest(
										restoreRequest.withPincode(pinCode).withRequesterLocalTime(System.currentTimeMillis()).withSessionMediaInfo(KiwiMediaTrackHelper.retrieveMediaInfo(kiwiSDK)),  
										config.getRestoreEndpoint(), new KSupplier<RestoreSubscriptionResponse>() {
											
											@Override
											public RestoreSubscriptionResponse get() {
												return new RestoreSubscriptionResponse();
											}
										}, createRestoreRequestBodyMarshaller, createRestoreResponseBodyUnmarshaller);
								
	
								// For restore, only SUBSCRIPTION_RESTORED counts as success. Every
								// other status, including CLIENT_ERROR and UNKNOWN_ERROR, goes to
								// onError along with the response.
								switch (result.getStatus()) {								
								case SUBSCRIPTION_RESTORED:
									callListenerOnSuccess(listener, result, "restore subscription");
	
									break;
	
								default:
									callListenerOnError(listener, result, "restore subscription");
	
									break;
								}							
	
							} catch (TimeoutWaitingPinCodeException e) {
								
								callListenerOnTimeout(listener, "restore subscription");
							}
	
						}
						break;
	
					default:
						
						// The response carries only the auth status, with no message.
						RestoreSubscriptionResponse subscribeResponse = new RestoreSubscriptionResponse().withStatus(authResponse.getStatus());
						
						callListenerOnError(listener, subscribeResponse, "authenticate request");
						
						break;
					}
				} catch (NetworkUnavailableException e) {
					callListenerOnNetworkUnavailable(listener, "restore subscription");
				} catch (Exception e) {
					// Any other failure is logged and reported with a null result. Listeners must
					// accept a null response on error.
					KLog.e(this, "KIWI_SDK_PP_SBS", "Exception of type {0} from callback method: {1}", e.getClass().getName(), e.getMessage(), e);
					callListenerOnError(listener, null, "restore subscription. Error: " + e.getMessage());					
				}
				}
		});
	}

	/**
	 * Uses a pincode the caller already holds, for example one sent after requestPincode. No auth
	 * request is made and there is no wait for an SMS.
	 */
	public void restoreSubscriptionWithPinCode(
			final RestoreSubscriptionRequest restoreRequest,
			final String pinCode,
			final Integer timeoutInSeconds,
			final CarrierBillingOperationCallbackListener<RestoreSubscriptionResponse> listener) {
		this.asyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			
				KLog.d(this, "KIWI_SDK_PP_SBS",
						"Received request to create master subscription on Sbs. Request: {0}, pinCode: {1}",
						restoreRequest, pinCode);
	
				try {
					
						final RestoreSubscriptionResponse result = performSubscribeRequest(
										restoreRequest.withPincode(pinCode).withRequesterLocalTime(System.currentTimeMillis()).withSessionMediaInfo(KiwiMediaTrackHelper.retrieveMediaInfo(kiwiSDK)),  
										config.getRestoreEndpoint(), new KSupplier<RestoreSubscriptionResponse>() {
											@Override
											public RestoreSubscriptionResponse get() {
												return new RestoreSubscriptionResponse();
											}
										}, createRestoreRequestBodyMarshaller, createRestoreResponseBodyUnmarshaller);
								
	
								switch (result.getStatus()) {								
								case SUBSCRIPTION_RESTORED:
									callListenerOnSuccess(listener, result, "restore subscription");
	
									break;
	
								default:
									callListenerOnError(listener, result, "restore subscription");
	
									break;
								}
	
					
				} catch (NetworkUnavailableException e) {
					callListenerOnNetworkUnavailable(listener, "restore subscription");
				} catch (Exception e) {
					KLog.e(this, "KIWI_SDK_PP_SBS", "Exception of type {0} from callback method: {1}", e.getClass().getName(), e.getMessage(), e);
					callListenerOnError(listener, null, "restore subscription with pincode. Error: " + e.getMessage());					
				}
				}
		});
	}

	public void restoreSubscriptionWithoutAutentication(final Long msisdn, final Long carrierId, final String sku,
			final CarrierBillingOperationCallbackListener<RestoreSubscriptionResponse> listener) {
		this.asyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			
				KLog.d(this, "KIWI_SDK_PP_SBS",
						"Received request to create restore subscription without authentication on Sbs. Request: msisdn={0}, carrierId={1},sku={2}",
						msisdn, carrierId, sku);
	
				// This path makes a single restore call with skipAuth set, so no pincode is
				// involved. When user info is missing, appInstallId and userId are sent as null.
				try {
					//1. Retrieve user information
					UserInfo userInfo = KiwiUserInfoHelper.retrieveUserInfo(kiwiSDK);
					
					//2. Create restore request
					RestoreSubscriptionRequest request = new RestoreSubscriptionRequest(
							BaseSubscribeRequest.SubscribeMethod.RESTORE).withAppInstallId(
							(userInfo !=null) ? userInfo.getAppInstallId() : null).withUserId((userInfo !=null) ? userInfo.getUserId() : null)
							.withCarrierId(carrierId).withMsisdn(msisdn)
							.withRequesterLocalTime(System.currentTimeMillis() / 1000)
							.withSessionMediaInfo(KiwiMediaTrackHelper.retrieveMediaInfo(kiwiSDK))
							.withSku(sku)
							.withSubscriptionCreatedExternally(false).withSkipAuth(true);	
					
					//3. Restore subscription
					RestoreSubscriptionResponse result = performSubscribeRequest(
							request,  
							config.getRestoreEndpoint(), new KSupplier<RestoreSubscriptionResponse>() {		
								@Override
								public RestoreSubscriptionResponse get() {
									return new RestoreSubscriptionResponse();
								}
							}, createRestoreRequestBodyMarshaller, createRestoreResponseBodyUnmarshaller);
									

					switch (result.getStatus()) {								
						case SUBSCRIPTION_RESTORED:
							callListenerOnSuccess(listener, result, "restore subscription");

							break;

						default:
							callListenerOnError(listener, result, "restore subscription");

							break;
					}
	
					
				} catch (NetworkUnavailableException e) {
					callListenerOnNetworkUnavailable(listener, "restore subscription");
				} catch (Exception e) {
					KLog.e(this, "KIWI_SDK_PP_SBS", "Exception of type {0} from callback method: {1}", e.getClass().getName(), e.getMessage(), e);
					callListenerOnError(listener, null, "restore subscription with pincode. Error: " + e.getMessage());					
				}
				}
		});
	}

	/**
	 * Unlike the restore variant, the msisdn is taken from the request itself and cannot be
	 * supplied separately.
	 */
	public void subscribeWithAuthentication(final SubscribeRequest subscribeRequest,
			final Integer timeoutInSeconds,
			final AuthenticatedCarrierBillingOperationCallbackListener<SubscribeResponse> listener) {
		

		this.asyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			
				KLog.d(this, "KIWI_SDK_PP_SBS",
						"Received request to subscribe using SBS. Request: {0}, msisdn: {1}",
						subscribeRequest, subscribeRequest.getMsisdn());
	
				try {
					
					AuthResponse authResponse = performAuthRequest(subscribeRequest);
					
					KLog.i(this, "KIWI_SDK_PP_SBS", "Auth response: {0}", authResponse);
	
					switch (authResponse.getStatus()) {
	
					case PINCODE_SENT_SUCCESSFULLY:
	
						if (!systemInformation
								.checkPermission("android.permission.RECEIVE_SMS")) {
							KLog.w(this,
									"KIWI_SDK_PP_SBS",
									"Performed auth request successfully. Permission to receive SMS not configured. There's no point in waiting for the pincode to arrive");						
							callListenerOnMissingReceiveSMSPermission(listener, "subscribe with autentication");
	
						} else {
	
							KLog.d(this,
									"KIWI_SDK_PP_SBS",
									"Performed auth request successfully. Will now wait {0} seconds for pinCode",
									timeoutInSeconds);
	
							// Failures after the pincode arrives are handled here. A network loss
							// passes on its exception message, and any other exception reaches the
							// listener with a null response.
							try {
	
								String pinCode = checkForPinCode(timeoutInSeconds);
	
								final SubscribeResponse result = performSubscribeRequest(
										subscribeRequest.withPincode(pinCode).withRequesterLocalTime(System.currentTimeMillis()).withSessionMediaInfo(KiwiMediaTrackHelper.retrieveMediaInfo(kiwiSDK)),  
										config.getSubscribeEndpoint(), new KSupplier<SubscribeResponse>() {											
											@Override
											public SubscribeResponse get() {
												return new SubscribeResponse();
											}
										}, createSubscribeRequestBodyMarshaller, subscribeResponseResponseBodyUnmarshaller);
								
								KLog.i(this, "KIWI_SDK_PP_SBS", "Subscribe response: {0}", result);
	
								// For subscribe, both a restored and a newly created subscription
								// count as success.
								switch (result.getStatus()) {								
									case SUBSCRIPTION_RESTORED:
									case SUBSCRIPTION_CREATED:
										callListenerOnSuccess(listener, result, "subscribe authenticated user");
										break;
	
									default:
										callListenerOnError(listener, result, "subscribe authenticated user");
										break;
								}							
	
							} catch (TimeoutWaitingPinCodeException e) {
								callListenerOnTimeout(listener, "Pincode not received");
							} 
							catch (NetworkUnavailableException e) {
								callListenerOnNetworkUnavailable(listener, e.getMessage());
								
							} 
							catch (Exception e) {
								KLog.e(this, "KIWI_SDK_PP_SBS", "Exception of type {0} from callback method: {1}", e.getClass().getName(), e.getMessage(), e);
								callListenerOnError(listener, null, "subscribe authenticated user");
							}
	
						}
						break;
	
					default:
						
						// The auth message is carried into the error response along with the
						// status, so the listener sees the server's reason.
						SubscribeResponse subscribeResponse = new SubscribeResponse().withStatus(authResponse.getStatus()).withMessage(authResponse.getMessage());
						
						callListenerOnError(listener, subscribeResponse, "subscribe authenticated user");
						
						break;
					}
				} catch (NetworkUnavailableException e) {
					callListenerOnNetworkUnavailable(listener, e.getMessage());
				} 
				catch (Exception e) {
					KLog.e(this, "KIWI_SDK_PP_SBS", "Exception of type {0} from callback method: {1}", e.getClass().getName(), e.getMessage(), e);
					callListenerOnError(listener, null, "subscribe authenticated user. Error: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Sends the subscribe request straight away with the given pincode, with no auth step and no
	 * SMS wait.
	 */
	public void subscribeWithPincode(final SubscribeRequest subscribeRequest, final String pincode,
				final CarrierBillingOperationCallbackListener<SubscribeResponse> listener) {
		
		this.asyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			
				KLog.d(this, "KIWI_SDK_PP_SBS",
						"Received request to create master subscription on Sbs. Request: {0}, pinCode: {1}",
						subscribeRequest, pincode);
	
				try {
					
						final SubscribeResponse result = performSubscribeRequest(
										subscribeRequest.withPincode(pincode).withRequesterLocalTime(System.currentTimeMillis()).withSessionMediaInfo(KiwiMediaTrackHelper.retrieveMediaInfo(kiwiSDK)),  
										config.getSubscribeEndpoint(), new KSupplier<SubscribeResponse>() {
											@Override
											public SubscribeResponse get() {
												return new SubscribeResponse();
											}
									}, 
									createSubscribeRequestBodyMarshaller, subscribeResponseResponseBodyUnmarshaller);
	
								switch (result.getStatus()) {								
									case SUBSCRIPTION_RESTORED:
									case SUBSCRIPTION_CREATED:
										callListenerOnSuccess(listener, result, "subscribe with pincode");
										break;
	
									default:
										callListenerOnError(listener, result, "subscribe with pincode");
										break;
								}
			} 
			catch (NetworkUnavailableException e) {
					callListenerOnNetworkUnavailable(listener, "restore subscription");
				} 
			catch (Exception e) {
				KLog.e(this, "KIWI_SDK_PP_SBS", "Exception of type {0} from callback method: {1}", e.getClass().getName(), e.getMessage(), e);
				callListenerOnError(listener, null, "subscribe with pincode. Error: " + e.getMessage());					
			}
			}
		});		
	}
	
	/**
	 * Shared POST for subscribe and restore. Every outcome comes back as a T with a non-null
	 * status, except a null from the executor, which becomes NetworkUnavailableException. Callers
	 * can therefore switch on getStatus() without a null check.
	 */
	private <T extends BaseSubscribeResponse<T>, K extends BaseSubscribeRequest<K>> T performSubscribeRequest(
			final BaseSubscribeRequest<K> subscribeRequest,
			final String endpoint,
			final KSupplier<T> supplier,
			final RequestBodyMarshaller<K> bodyMarshaller,
			final ResponseBodyUnmarshaller<T> bodyUnmarshaller)  throws NetworkUnavailableException
	{		
		final T response = HttpRequestExecutor.postRequest(
				"SBS subscribe", this.context, null,
				new Callable<T>() {

					@Override
					public T call() throws Exception {
						// The body sent carries a requester local time taken here, in
						// milliseconds, at the moment the request is built.
						return new Request("SBS subscribe",
								new BasicUrlBuilder(endpoint).build())
								.withBody(subscribeRequest.withRequesterLocalTime(System.currentTimeMillis()), bodyMarshaller,
										CompressPolicy.GZIP_IF_BETTER)
								.withHeaders((Headers.create()
										.withApplicationKey(
												kiwiSDK.config()
														.getApplicationKey())))
								.doPost(new RequestHandler<T>() {
									@Override
									public T onSuccess(Response response) {
										return handleResponse(response);
									}

									@Override
									public T onError(Response response) {
										return handleResponse(response);
									}

									@Override
									public T getDefaultReturnValue() {
										// UNKNOWN_ERROR is not a success status in any caller's
										// switch, so this value always reaches the listener as an
										// error.
										return supplier.get().withStatus(
												ResponseStatus.UNKNOWN_ERROR)
												.withMessage(
														"Default error message");
									}

									// Used for both HTTP success and HTTP error, so a status in an
									// error body still reaches the caller. An unparseable body, or
									// one without a status, becomes CLIENT_ERROR with "Could not
									// parse response".
									private T handleResponse(Response response) {
										T subscribeResponse = response
												.body().asCustom(
														bodyUnmarshaller);
										if (subscribeResponse == null
												|| subscribeResponse
														.getStatus() == null) {
											subscribeResponse = supplier.get()
													.withStatus(ResponseStatus.CLIENT_ERROR)
													.withMessage(
															"Could not parse response");
										}
										return subscribeResponse;
									}
								});
					}
				});
		// A null result from the executor means no response was obtained. It is reported as no
		// network rather than returned as null.
		if(response==null) {
			throw new NetworkUnavailableException();
		}
		return response;	
	}
	
	/**
	 * Posts to the cancel endpoint. It follows the same rules as the subscribe helper: error
	 * bodies are parsed, unparseable ones become CLIENT_ERROR, and a null result throws
	 * NetworkUnavailableException.
	 */
	private SubscribeResponse performCancelRequest(
			final CancelSubscriptionRequest cancelRequest) throws NetworkUnavailableException {
		final SubscribeResponse response = HttpRequestExecutor.postRequest(
				"SBS cancel", this.context, null,
				new Callable<SubscribeResponse>() {

					@Override
					public SubscribeResponse call() throws Exception {
						return new Request("SBS cancel",
								new BasicUrlBuilder(config.getCancelEndpoint()).build())
								.withBody(cancelRequest.withRequesterLocalTime(System.currentTimeMillis()),
												cancelSubscriptionRequestBodyMarshaller,
										CompressPolicy.GZIP_IF_BETTER)
								.withHeaders((Headers.create()
										.withApplicationKey(
												kiwiSDK.config()
														.getApplicationKey())))
								.doPost(new RequestHandler<SubscribeResponse>() {
									@Override
									public SubscribeResponse onSuccess(
											Response response) {
										return handleResponse(response);
									}

									@Override
									public SubscribeResponse onError(
											Response response) {
										return handleResponse(response);
									}

									@Override
									public SubscribeResponse getDefaultReturnValue() {
										return new SubscribeResponse()
												.withStatus(
														ResponseStatus.UNKNOWN_ERROR)
												.withMessage(
														"Default error message");
									}

									private SubscribeResponse handleResponse(
											Response response) {
										SubscribeResponse subscribeResponse = response
												.body()
												.asCustom(
														subscribeResponseResponseBodyUnmarshaller);
										if (subscribeResponse == null
												|| subscribeResponse
														.getStatus() == null) {
											subscribeResponse = new SubscribeResponse()
													.withStatus(ResponseStatus.CLIENT_ERROR)
													.withMessage(
															"Could not parse response");
										}
										return subscribeResponse;
									}
								});
					}
				});
		
		if(response==null) {
			throw new NetworkUnavailableException();
		}		
		
		return response;
	}

	/**
	 * Identical to performCancelRequest except for the endpoint, which is the carrier cancel
	 * endpoint.
	 */
	private SubscribeResponse performCarrierCancelRequest(
			final CancelSubscriptionRequest cancelRequest) throws NetworkUnavailableException {
		final SubscribeResponse response = HttpRequestExecutor.postRequest(
				"SBS cancel", this.context, null,
				new Callable<SubscribeResponse>() {

					@Override
					public SubscribeResponse call() throws Exception {
						return new Request("SBS cancel",
								new BasicUrlBuilder(config.getCarrierCancelEndpoint()).build())
								.withBody(cancelRequest.withRequesterLocalTime(System.currentTimeMillis()),
												cancelSubscriptionRequestBodyMarshaller,
										CompressPolicy.GZIP_IF_BETTER)
								.withHeaders((Headers.create()
										.withApplicationKey(
												kiwiSDK.config()
														.getApplicationKey())))
								.doPost(new RequestHandler<SubscribeResponse>() {
									@Override
									public SubscribeResponse onSuccess(
											Response response) {
										return handleResponse(response);
									}

									@Override
									public SubscribeResponse onError(
											Response response) {
										return handleResponse(response);
									}

									@Override
									public SubscribeResponse getDefaultReturnValue() {
										return new SubscribeResponse()
												.withStatus(
														ResponseStatus.UNKNOWN_ERROR)
												.withMessage(
														"Default error message");
									}

									private SubscribeResponse handleResponse(
											Response response) {
										SubscribeResponse subscribeResponse = response
												.body()
												.asCustom(
														subscribeResponseResponseBodyUnmarshaller);
										if (subscribeResponse == null
												|| subscribeResponse
														.getStatus() == null) {
											subscribeResponse = new SubscribeResponse()
													.withStatus(ResponseStatus.CLIENT_ERROR)
													.withMessage(
															"Could not parse response");
										}
										return subscribeResponse;
									}
								});
					}
				});
		
		if(response==null) {
			throw new NetworkUnavailableException();
		}		
		
		return response;
	}

	/**
	 * Only triggers the pincode SMS. The listener receives the auth status itself instead of a
	 * response object. The pincode can then be passed to subscribeWithPincode or
	 * restoreSubscriptionWithPinCode.
	 */
	public void requestPincode(final SubscribeRequest subscribeRequest,
			final CarrierBillingOperationCallbackListener<ResponseStatus> listener) {
		this.asyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			
				KLog.d(this, "KIWI_SDK_PP_SBS",
						"Received request to restore subscription using SBS. Request: {0}, msisdn: {1}",
						subscribeRequest, subscribeRequest.getMsisdn());
	
				try {
					AuthResponse authResponse = performAuthRequest(subscribeRequest);
	
					switch (authResponse.getStatus()) {
	
					case PINCODE_SENT_SUCCESSFULLY:
						// On success the payload is always PINCODE_SENT_SUCCESSFULLY.
						callListenerOnSuccess(listener, authResponse.getStatus(), "request pincode");
						
						break;
	
					default:					
						callListenerOnError(listener, authResponse.getStatus(), "request pincode");
						break;
					}
				} catch (NetworkUnavailableException e) {
					callListenerOnNetworkUnavailable(listener, "request pincode");
				} catch (Exception e) {
					KLog.e(this, "KIWI_SDK_PP_SBS", "Exception of type {0} from callback method: {1}", e.getClass().getName(), e.getMessage(), e);
					callListenerOnError(listener, null, "request pincode. Error: " + e.getMessage());					
				}
				}
		});
	}
	
	public void cancelSubscription(final CancelSubscriptionRequest request,
			final CarrierBillingOperationCallbackListener<SubscribeResponse> listener) {
		this.asyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			
				KLog.d(this, "KIWI_SDK_PP_SBS",
						"Received request to cancel subscription using SBS. Request: {0}, msisdn: {1}",
						request, request.getMsisdn());
	
				try {
					SubscribeResponse result = performCancelRequest(request);
					
					// Only SUBSCRIPTION_CANCELED is a success. Any other status is passed to
					// onError along with the response.
					switch (result.getStatus()) {								
					case SUBSCRIPTION_CANCELED:
						callListenerOnSuccess(listener, result, "cancel subscription");
	
						break;
	
					default:
						callListenerOnError(listener, result, "cancel subscription");
	
						break;
					}			
					
	
				} catch (NetworkUnavailableException e) {
					callListenerOnNetworkUnavailable(listener, "cancel subscription");
				} catch (Exception e) {
					KLog.e(this, "KIWI_SDK_PP_SBS", "Exception of type {0} from callback method: {1}", e.getClass().getName(), e.getMessage(), e);
					callListenerOnError(listener, null, "cancel subscription. Error: " + e.getMessage());					
				}
				}
		});
	}

	public void cancelSubscriptionByCarrier(final CancelSubscriptionRequest request,
			final CarrierBillingOperationCallbackListener<SubscribeResponse> listener) {
		this.asyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			
				KLog.d(this, "KIWI_SDK_PP_SBS",
						"Received request to cancel subscription using Carrier Method. Request: {0}, msisdn: {1}",
						request, request.getMsisdn());
	
				try {
					SubscribeResponse result = performCarrierCancelRequest(request);
					// Same success rule as cancelSubscription: only SUBSCRIPTION_CANCELED.
					switch (result.getStatus()) {								
					case SUBSCRIPTION_CANCELED:
						callListenerOnSuccess(listener, result, "subscription cancelled");
						break;
					default:
						callListenerOnError(listener, result, "cancel subscription error");
						break;
					}			
				} catch (NetworkUnavailableException e) {
					callListenerOnNetworkUnavailable(listener, "there is no network available");
				} catch (Exception e) {
					KLog.e(this, "KIWI_SDK_PP_SBS", "Exception of type {0} from callback method: {1}", e.getClass().getName(), e.getMessage(), e);
					callListenerOnError(listener, null, "cancel subscription. Error: " + e.getMessage());					
				}
				}
		});
	}

}
