package io.privatia;

import android.util.Log;

import com.dcpi.swrvemanager.SwrveManager;
import com.dcpi.swrvemanager.analytics.ActionAnalytics;
import com.dcpi.swrvemanager.analytics.CurrencyGivenAnalytics;
import com.dcpi.swrvemanager.analytics.ErrorAnalytics;
import com.dcpi.swrvemanager.analytics.FailedReceiptAnalytics;
import com.dcpi.swrvemanager.analytics.FunnelStepsAnalytics;
import com.dcpi.swrvemanager.analytics.IAPAnalytics;
import com.dcpi.swrvemanager.analytics.NavigationActionAnalytics;
import com.dcpi.swrvemanager.analytics.PurchaseAnalytics;
import com.dcpi.swrvemanager.analytics.TimingAnalytics;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * React Native bridge module exposed to JavaScript as "RNSwrve". It forwards session, user and
 * analytics calls to the SwrveManager singleton. Every optional field is read from a data map, and
 * the code picks the longest analytics constructor whose last argument is present.
 */
public class RNSwrveModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

  /**
   * This is both the name JavaScript uses for the module and the tag for warnings logged here.
   */
  private static final String MODULE_NAME = "RNSwrve";
  private final ReactApplicationContext reactContext;
  /**
   * Starts true, so a first sessionStart() from JavaScript is ignored; a session must be ended
   * before sessionStart() reaches the SDK again.
   */
  private Boolean sessionStarted = true;

  public RNSwrveModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @Override
  public void initialize() {
    // Registering here is what lets onHostDestroy end the session; without it the lifecycle hooks
    // below never fire.
    getReactApplicationContext().addLifecycleEventListener(this);
  }

  @Override
  public void onHostResume() {
  }

  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
    // Ends the session when the host is destroyed. The flag guard makes this a no-op if JavaScript
    // already called sessionEnd().
    this.sessionEnd();
  }

  @ReactMethod
  public void sessionStart() {
    // The flag keeps repeated calls from sending duplicate session starts to the SDK.
    if (this.sessionStarted) {
      return;
    }
    this.sessionStarted = true;
    SwrveManager.getInstance().getSDK().sessionStart();
  }

  @ReactMethod
  public void sessionEnd() {
    // The flag keeps repeated calls from sending duplicate session ends, including the one from
    // onHostDestroy.
    if (!this.sessionStarted) {
      return;
    }
    this.sessionStarted = false;
    SwrveManager.getInstance().getSDK().sessionEnd();
  }

  @ReactMethod
  public void userUpdate(ReadableMap attributes) {

    // Loop through attributes to create a map.
    Map<String, String> map = new HashMap<>();
    ReadableMapKeySetIterator attributesIterator = attributes.keySetIterator();
    while (attributesIterator.hasNextKey()) {
      String key = attributesIterator.nextKey();
      ReadableType readableType = attributes.getType(key);
      switch (readableType) {
        case Boolean:
          map.put(key, Boolean.toString(attributes.getBoolean(key)));
          break;
        case Number:
          // Every number is sent as a double string, so an integer 3 arrives as "3.0".
          map.put(key, Double.toString(attributes.getDouble(key)));
          break;
        case String:
          map.put(key, attributes.getString(key));
          break;
        // Null, map and array values are logged and left out of the map rather than failing the
        // whole update.
        default:
          // TODO: Handle objects and maps...
          Log.w(MODULE_NAME, "'" + readableType + "' not allowed for user attributes");
      }
    }
    SwrveManager.getInstance().getSDK().userUpdate(map);
  }

  @ReactMethod
  void logIAPAction(String productId, Double productPrice, Integer quantity, String currency, String appStoreTransactionId, String receipt, Integer variantId, @Nullable ReadableMap dataMap) {
    // The raw SDK iap event is sent first, and the richer IAPAnalytics event is logged separately
    // below, so one purchase produces both.
    SwrveManager.getInstance().getSDK().iap(quantity, productId, productPrice, currency);
    String context = null;
    String type = null;
    String subtype = null;

    if (dataMap != null) {
      if (dataMap.hasKey("context")) { context = dataMap.getString("context"); }
      if (dataMap.hasKey("type")) { type = dataMap.getString("type"); }
      if (dataMap.hasKey("subtype")) { subtype = dataMap.getString("subtype"); }
    }

    // Each branch keys on the deepest field present and passes all shallower fields as they are,
    // even if null. For example, a map with only "type" uses the nine-argument constructor with
    // context null.
    IAPAnalytics analytic;
    // The logic is to make sure if subtype exists context and type should exists as well.
    if (subtype != null) {
      // The store is always GOOGLE on this platform, whatever the caller sends.
      analytic = new IAPAnalytics(productId, productPrice, quantity, currency, IAPAnalytics.IAPStore.GOOGLE, receipt, variantId, context, type, subtype);
    } else if (type != null) {
      analytic = new IAPAnalytics(productId, productPrice, quantity, currency, IAPAnalytics.IAPStore.GOOGLE, receipt, variantId, context, type);
    } else if (context != null) {
      analytic = new IAPAnalytics(productId, productPrice, quantity, currency, IAPAnalytics.IAPStore.GOOGLE, receipt, variantId, context);
    } else {
      analytic = new IAPAnalytics(productId, productPrice, quantity, currency, IAPAnalytics.IAPStore.GOOGLE, receipt, variantId);
    }
    
    SwrveManager.getInstance().logIAPAction(analytic);
  }

  @Deprecated
  @ReactMethod
  public void iap(Integer quantity, String productId, Double productPrice, String currency) {
    SwrveManager.getInstance().getSDK().iap(quantity, productId, productPrice, currency);
  }

  @ReactMethod
  public void iapPlay(String productId, Double productPrice, String currency, String rewards, String receipt) {
    SwrveManager.getInstance().getSDK().iapPlay(productId, productPrice, currency, rewards, receipt);
  }

  @ReactMethod
  public void logFailedReceiptAction(String transactionId, String transactionReceipt) {
    FailedReceiptAnalytics analytic = new FailedReceiptAnalytics(transactionId, transactionReceipt);
    SwrveManager.getInstance().logFailedReceiptAction(analytic);
  }

  @ReactMethod
  public void purchase(String name, String currency, Integer cost, Integer quantity, String rewardName, @Nullable ReadableMap dataMap) {
    // The raw SDK purchase event is sent first, before the PurchaseAnalytics event below.
    SwrveManager.getInstance().getSDK().purchase(name, currency, cost, quantity);
    Integer itemLevel        = null;
    String  itemContext      = null;
    String  itemActionType   = null;
    String  itemSubtype      = null;
    String  itemSubtype2     = null;


    if (dataMap != null) {
      // getInt truncates a fractional JavaScript number, so a level of 2.7 becomes 2.
      if (dataMap.hasKey("level")) { itemLevel = dataMap.getInt("level"); }
      if (dataMap.hasKey("context"))  
        itemContext = dataMap.getString("context");
      if (dataMap.hasKey("type"))  
        itemActionType = dataMap.getString("type");
      if (dataMap.hasKey("subtype"))  
        itemSubtype = dataMap.getString("subtype");
      if (dataMap.hasKey("subtype2"))  
        itemSubtype2 = dataMap.getString("subtype2");
    }

    PurchaseAnalytics purchaseAnalytic ;
    // Logic is the following: 
    //  - If item subtype 2 exists we need to make sure that item 
    //    subtype and items action context and item level are sent as well
    //  - If none of the item subtype and item action type and item context 
    //    and item level are available we will send item quantity as last param.
    if (itemSubtype2 != null) {
      purchaseAnalytic = new PurchaseAnalytics(name, cost, currency, rewardName, quantity, itemLevel, itemContext, itemActionType, itemSubtype, itemSubtype2);
    } else if (itemSubtype != null) {
      purchaseAnalytic = new PurchaseAnalytics(name, cost, currency, rewardName, quantity, itemLevel, itemContext, itemActionType, itemSubtype);
    } else if (itemActionType != null) {
      purchaseAnalytic = new PurchaseAnalytics(name, cost, currency, rewardName, quantity, itemLevel, itemContext, itemActionType);
    } else if (itemContext != null) {
      purchaseAnalytic = new PurchaseAnalytics(name, cost, currency, rewardName, quantity, itemLevel, itemContext);
    } else if (itemLevel != null ) {
      purchaseAnalytic = new PurchaseAnalytics(name, cost, currency, rewardName, quantity,itemLevel);
    } else if (quantity != null) {
      purchaseAnalytic = new PurchaseAnalytics(name, cost, currency, rewardName, quantity);
    } else {
      purchaseAnalytic = new PurchaseAnalytics(name, cost, currency, rewardName);
    }

    SwrveManager.getInstance().logPurchaseAction(purchaseAnalytic);
  }

  @ReactMethod
  public void logCurrencyGivenAction(String currencyName, Integer amount, @Nullable ReadableMap dataMap) {
    // The raw SDK currencyGiven event is sent first, before the CurrencyGivenAnalytics event
    // below.
    SwrveManager.getInstance().getSDK().currencyGiven(currencyName, amount);
    Integer                 level             = null;
    String                  context           = null;
    String                  actionType        = null;
    String                  subtype           = null;
    String                  subtype2          = null;
    HashMap<String, Object> currencyGivenCustom = null;

    if (dataMap != null) {
      if (dataMap.hasKey("level")) { level = dataMap.getInt("level"); }
      if (dataMap.hasKey("context"))  
        context = dataMap.getString("context");
      if (dataMap.hasKey("type"))  
        actionType = dataMap.getString("type");
      if (dataMap.hasKey("subtype"))  
        subtype = dataMap.getString("subtype");
      if (dataMap.hasKey("subtype2"))  
        subtype2 = dataMap.getString("subtype2");
      if (dataMap.hasKey("custom")) {
        // "custom" must be a nested object; its values keep their JavaScript types after
        // toHashMap.
        currencyGivenCustom = dataMap.getMap("custom").toHashMap();
      }
    }

    CurrencyGivenAnalytics nativeCurrencyGivenAnalytics;

    // Logic is the following:
    // - if "custom" is provided each of the other values should
    // be available so that it sends currency given with all 
    // the available values plus custom
    // - if "subtype2" is provided, each of the other values should
    // be available so that it sends currency given with all 
    // the values entered.
    // - if "subtype" is available the "level", 
    // "context" and "type" should be submitted as well
    // - if "type" is available, then the "level" and "context"
    // should be sent as well.
    // - if context is provided then level should be sent as well.
    // - if none of the above values are available then it would
    // send it with just the level.
    if (currencyGivenCustom != null) {
      nativeCurrencyGivenAnalytics = new CurrencyGivenAnalytics(currencyName, amount, level, context, actionType, subtype, subtype2, currencyGivenCustom);
    } else if (subtype2 != null) {
      nativeCurrencyGivenAnalytics = new CurrencyGivenAnalytics(currencyName, amount, level, context, actionType, subtype, subtype2);
    } else if (subtype != null) {
      nativeCurrencyGivenAnalytics = new CurrencyGivenAnalytics(currencyName, amount, level, context, actionType, subtype);
    } else if (actionType != null) {
      nativeCurrencyGivenAnalytics = new CurrencyGivenAnalytics(currencyName, amount, level, context, actionType);
    } else if (context != null) {
      nativeCurrencyGivenAnalytics = new CurrencyGivenAnalytics(currencyName, amount, level, context);
    } else if (level != null ) {
      nativeCurrencyGivenAnalytics = new CurrencyGivenAnalytics(currencyName, amount, level);
    }else {
      nativeCurrencyGivenAnalytics = new CurrencyGivenAnalytics(currencyName, amount);
    }

    SwrveManager.getInstance().logCurrencyGivenAction(nativeCurrencyGivenAnalytics);
  }

  @ReactMethod
  public void logTimingAction (Integer time, String item, @Nullable ReadableMap dataMap) {
    Integer                 seq    = null;
    String                  stepName      = null;
    HashMap<String, Object> timingCustom  = null;
    
    if (dataMap != null) {
      // The JavaScript key "stepNumber" maps to the seq argument.
      if (dataMap.hasKey("stepNumber")) { seq = dataMap.getInt("stepNumber"); }
      if (dataMap.hasKey("stepName"))  
        stepName      = dataMap.getString("stepName");
      if (dataMap.hasKey("custom")) {
        timingCustom  = dataMap.getMap("custom").toHashMap();
      }
    }

    TimingAnalytics timingAnalytics;
    // Logic is the following:
    // - If custom is provided, all other values should be provided so that it sends data
    // to server with all the available data plus custom.
    // - If stepName is provided, sequence number should be provided as well so that it 
    // can send it with the seq and the stepName. 
    // - If none of above values are provided, it will send events with the least 
    // required.  
    if (timingCustom != null) {
      timingAnalytics = new TimingAnalytics(time, item, seq, stepName, timingCustom);
    } else if (stepName != null) {
      timingAnalytics = new TimingAnalytics(time, item, seq, stepName);
    } else if (seq != null) {
      timingAnalytics = new TimingAnalytics(time, item, seq);
    } else {
      timingAnalytics = new TimingAnalytics(time, item);
    }

    SwrveManager.getInstance().logTimingAction(timingAnalytics);
  }

  @ReactMethod
  public void navigation(String screen, @Nullable ReadableMap dataMap) {
    String                  from    = null;
    String                  to      = null;
    String                  module  = null;
    Integer                 order   = null;
    HashMap<String, Object> custom  = null;

    if (dataMap != null) {
      if (dataMap.hasKey("fromLocation"))  
        from = dataMap.getString("fromLocation");
      if (dataMap.hasKey("toLocation"))  
        to = dataMap.getString("toLocation");
      if (dataMap.hasKey("module"))  
        module = dataMap.getString("module");
      // An absent "order" becomes -1 only when a data map was passed; with no map, order stays
      // null.
      if (dataMap.hasKey("order")) 
        order = dataMap.getInt("order");
      else 
        order = -1;
      if (dataMap.hasKey("custom")) {
        custom = dataMap.getMap("custom").toHashMap();
      }
    }

    NavigationActionAnalytics navigationAnalytics;
    // Logic is the following:
    // - If custom is provided, all other values should be provided so that 
    // it sends the navigation with all the available data.
    // - If a data map is given without an order, order defaults to -1; without
    // a data map, navigation is sent without order.
    // - If none of the above values are provided, it will send navigation with 
    // the least required data.
    if (custom != null) {
      navigationAnalytics =  new NavigationActionAnalytics(screen, from, to, module, order, custom);
    } else if (order != null) {
      navigationAnalytics =  new NavigationActionAnalytics(screen, from, to, module, order);
    } else if (module != null) {
      navigationAnalytics =  new NavigationActionAnalytics(screen, from, to, module);
    } else if (to != null) {
      navigationAnalytics =  new NavigationActionAnalytics(screen, from, to);
    } else if (from != null) {
      navigationAnalytics =  new NavigationActionAnalytics(screen, from);
    } else {
      navigationAnalytics =  new NavigationActionAnalytics(screen);
    }

    SwrveManager.getInstance().logNavigationAction(navigationAnalytics);
  }

  @ReactMethod
  public void logAction(String eventName, @Nullable ReadableMap dataMap) {

    String subevent               = null;
    Integer level                 = null;
    String tier2                  = null;
    String tier3                  = null;
    String tier4                  = null;
    String context                = null;
    String message                = null;
    HashMap<String, Object> params = null;
    if(dataMap != null) {
      if(dataMap.hasKey("subevent")) subevent = dataMap.getString("subevent");
      // getInt truncates a fractional JavaScript number.
      if(dataMap.hasKey("level"))level = dataMap.getInt("level");
      if(dataMap.hasKey("tier2"))tier2 = dataMap.getString("tier2");
      if(dataMap.hasKey("tier3"))tier3 = dataMap.getString("tier3");
      if(dataMap.hasKey("tier4"))tier4 = dataMap.getString("tier4");
      if(dataMap.hasKey("context"))context = dataMap.getString("context");
      if(dataMap.hasKey("message"))message = dataMap.getString("message");
      if(dataMap.hasKey("custom"))
        params = dataMap.getMap("custom").toHashMap();
    }
    
    ActionAnalytics actionAnalytics;
    // Logic is the following:
    // - If custom is provided, all other values should be provided so that 
    // it sends the logAction with all the available data.
    // - If message is provided, then all the other values followed are expected
    // so it sends logAction with all the other provided data. 
    // - If none of the above values are provided, it will send the action with 
    // the least required data.
    if (params != null) {
      actionAnalytics = new ActionAnalytics(eventName, subevent, level, tier2, tier3, tier4, context, message, params);
    } else if (message != null) {
      actionAnalytics = new ActionAnalytics(eventName, subevent, level, tier2, tier3, tier4, context, message);
    } else if (context != null) {
      actionAnalytics = new ActionAnalytics(eventName, subevent, level, tier2, tier3, tier4, context);
    } else if (tier4 != null) {
      actionAnalytics = new ActionAnalytics(eventName, subevent, level, tier2, tier3, tier4);
    } else if (tier3 != null) {
      actionAnalytics = new ActionAnalytics(eventName, subevent, level, tier2, tier3);
    } else if (tier2 != null) {
      actionAnalytics = new ActionAnalytics(eventName, subevent, level, tier2);
    } else if (level != null) {
      actionAnalytics = new ActionAnalytics(eventName, subevent, level);
    } else if (subevent != null) {
      actionAnalytics = new ActionAnalytics(eventName, subevent);
    } else {
      actionAnalytics = new ActionAnalytics(eventName);
    }

    SwrveManager.getInstance().logAction(actionAnalytics);
  }

  @ReactMethod
  public void logFunnelAction(String eventName, Integer sequence, String sequenceName, ReadableMap dataMap) {
    String message = null;
    HashMap<String, Object> params = null;
    if(dataMap != null) {
      if(dataMap.hasKey("message"))message = dataMap.getString("message");
      if(dataMap.hasKey("custom"))
        params = dataMap.getMap("custom").toHashMap();
    }

    FunnelStepsAnalytics funnelStepsAnalytics;
    // "custom" takes priority. When it is present, message is passed even if it is null.
    if (params != null) { 
      funnelStepsAnalytics =  new FunnelStepsAnalytics(eventName, sequence, sequenceName, message, params);
    } else if (message != null) {
      funnelStepsAnalytics =  new FunnelStepsAnalytics(eventName, sequence, sequenceName, message);
    } else {
      funnelStepsAnalytics =  new FunnelStepsAnalytics(eventName, sequence, sequenceName);
    }

    SwrveManager.getInstance().logFunnelAction(funnelStepsAnalytics);
  }

  @ReactMethod
  public void logErrorAction(String eventName, @Nullable ReadableMap dataMap) {
    String type                 = null;
    String context              = null;
    HashMap<String, Object> params = null;
    if(dataMap != null) {
      if(dataMap.hasKey("type"))type = dataMap.getString("type");
      if(dataMap.hasKey("context"))context = dataMap.getString("context");
      if(dataMap.hasKey("custom"))
        params = dataMap.getMap("custom").toHashMap();
    }

    ErrorAnalytics errorAnalytics;
    // Logic is the following:
    // - If custom is provided, all other values should be provided so that 
    // it sends the error with all the available data.
    // - If context is provided, type is expected as well
    // so it sends the error with both. 
    // - If none of the above values are provided, it will send the error with 
    // the least required data.
    if (params != null) {
      errorAnalytics = new ErrorAnalytics(eventName, type, context, params);
    } else if (context != null) {
      errorAnalytics = new ErrorAnalytics(eventName, type, context);
    } else if (type != null) {
      errorAnalytics = new ErrorAnalytics(eventName, type);
    } else {
      errorAnalytics = new ErrorAnalytics(eventName);
    }

    SwrveManager.getInstance().logErrorAction(errorAnalytics);
  }

  @ReactMethod
  public void setDebugLogging(Boolean enabled) {
    // This sets debug logging on the SwrveManager class itself, so it affects every caller and not
    // just this module.
    SwrveManager.setDebugLogging(enabled);
  }
}
