// Stand-in for com.applovin.mediation.MaxAd (AppLovin MAX SDK, not served by a registry): the ad
// a listener is told about.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getPlacement();

    double getRevenue();
}
