// Stand-in for the Adjust SDK's ad revenue record (com.adjust.sdk, not served here): holds what
// the project sets on it; toString gives a readable line for Adjust.CALLS.
package com.adjust.sdk;

public class AdjustAdRevenue {
    final String source;
    Double revenue;
    String currency;
    String adRevenueNetwork;
    String adRevenueUnit;
    String adRevenuePlacement;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String adRevenueNetwork) {
        this.adRevenueNetwork = adRevenueNetwork;
    }

    public void setAdRevenueUnit(String adRevenueUnit) {
        this.adRevenueUnit = adRevenueUnit;
    }

    public void setAdRevenuePlacement(String adRevenuePlacement) {
        this.adRevenuePlacement = adRevenuePlacement;
    }

    @Override
    public String toString() {
        return source + " " + revenue + " " + currency + " network=" + adRevenueNetwork
                + " unit=" + adRevenueUnit + " placement=" + adRevenuePlacement;
    }
}
