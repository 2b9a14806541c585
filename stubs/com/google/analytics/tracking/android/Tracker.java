// Stand-in for Google Analytics v2's Tracker: there is no analytics server here, so the campaign
// and referrer are not sent anywhere.
package com.google.analytics.tracking.android;

public class Tracker {

    public void setCampaign(String campaign) {
    }

    public void setReferrer(String referrer) {
    }
}
