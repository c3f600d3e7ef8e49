/*
 * Holds the subscription status reply; only status and plan are exposed through getters.
 */
package com.brirenix.mobile.network;

public class SubscriptionStatus {
    private String status;
    private String plan;
    private String plan_id;
    private String expiry_date;

    public String getPlan() {
        return plan;
    }

    public String getStatus() {
        return status;
    }
}
