package com.sonyericsson.home.layer.market;

/**
 * The builder verifies the market-availability, for the given operator-code, to make sure the link
 * is worth launching.
 */
public final class MarketLinkBuilder {

    private MarketAvailabilityChecker checker;

    /**
     * Creates a builder using the given checker.
     * @param mktStatusChecker the {@link MarketAvailabilityChecker} to use
     */
    public MarketLinkBuilder(final MarketAvailabilityChecker mktStatusChecker) { //NO_UCD
        checker = mktStatusChecker;
    }

    /**
     * Maybe builds the url, this depends on whether or not the market is available for the given
     * operatorcode.
     * @param packageName the package name to build a link for
     * @return the url, or null if operator doesn't support Google Market/Play
     * @throws ServerRequestException if the request to the marketing-server fails
     */
    public String buildMarketUrl(final String packageName) throws ServerRequestException {

        // A null package name gives null without contacting the server. Checker failures are not
        // caught; they propagate as ServerRequestException.
        final boolean available = packageName != null
                && checker.isMarketAvailable(packageName);

        // A URL is returned only when the server confirmed availability.
        return !available ? null
                : "https://market.android.com/details?id=" + packageName;
    }
}
