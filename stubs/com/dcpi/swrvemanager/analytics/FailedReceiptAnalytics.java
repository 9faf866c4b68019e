// Stand-in for the Swrve manager's FailedReceiptAnalytics event: keeps the values it was made with.
package com.dcpi.swrvemanager.analytics;

public class FailedReceiptAnalytics extends Analytics {
    public FailedReceiptAnalytics(String transactionId, String receipt) {
        super(transactionId, receipt);
    }
}
