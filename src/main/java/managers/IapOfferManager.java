package managers;

import common.F;

import engine.PricePoint;
import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IapOfferManager
{
    /**
     * Game-state flag that turns the feature off when it holds "true" in any letter case;
     * purchaseComplete writes it.
     */
    private static final String propertyDisable          = "IapOffer_Disable";
    /**
     * Comma-joined list of getDbName values for every offer ever started, so each sku and level
     * pair starts at most once.
     */
    private static final String propertyHistory          = "IapOffer_History";
    private static final String propertyActiveSku        = "IapOffer_ActiveSku";
    private static final String propertyOfferStartDateTime       = "IapOffer_OfferStartDateTime";
    private static final String propertyOfferEndDateTime         = "IapOffer_OfferEndDateTime";
    /**
     * Lazily filled by cacheOffers and kept sorted by ascending xpLevel; it is rebuilt whenever it
     * is null or empty.
     */
    private static ArrayList<IapOffer> offers;

    private static final Comparator<IapOffer> comparator = new Comparator<IapOffer>() {
        @Override
        public int compare(IapOffer p1, IapOffer p2) {
            // Orders by ascending xpLevel; Collections.sort is stable, so offers with equal levels
            // keep their scan order.
            return p1.xpLevel < p2.xpLevel ? -1 : p1.xpLevel > p2.xpLevel ? 1 : 0;
        }
    };
    public static class IapOffer
    {
        public String sku;
        public int xpLevel;
        public int goldAmount;
        public int originalGoldAmount;
        public boolean excludePayers;
        public int durationMinutes;

        public IapOffer(String sku)
        {
            // The second argument to F.toInt is the value used when the property is absent or
            // unparsable, e.g. a 60-minute duration.
            this.durationMinutes = F.toInt (SSActivity.dcm.getObjectProperty(sku , "durationMinutes"), 60);
            this.goldAmount = F.toInt (SSActivity.dcm.getObjectProperty(sku , "goldAmount"), 50);
            this.originalGoldAmount = F.toInt (SSActivity.dcm.getObjectProperty(sku , "originalGoldAmount"), 50);
            this.xpLevel = F.toInt (SSActivity.dcm.getObjectProperty(sku , "xpLevel"), 20);
            // The sku comes from the object's "sku" property, not from the lookup key, so the two
            // can differ.
            this.sku = (SSActivity.dcm.getObjectProperty(sku , "sku"));
            // Concatenating with "" turns a missing property into the text "null", which reads as
            // false instead of throwing.
            this.excludePayers = (SSActivity.dcm.getObjectProperty(sku , "excludePayers") + "").trim().equalsIgnoreCase("true");
        }

        public String getDbName ()
        {
            // History key combining sku and level, e.g. sku "starter" at level 20 gives
            // "starter[20]".
            return this.sku + "[" + this.xpLevel + "]";
        }

        @Override public String toString ()
        {
            return "{" +
                    "sku:" + this.sku +
                    ",xpLevel:" + this.xpLevel +
                    ",goldAmount:" + this.goldAmount +
                    ",originalGoldAmount:" + this.originalGoldAmount +
                    ",durationMinutes:" + this.durationMinutes +
                    ",excludePayers:" + (this.excludePayers ? "true" : "false") +
                    "}";
        }

        /**
         * Offers grant gold only, so cash and diamonds are zero; the local price string from the
         * activity goes into euroPrice.
         */
        public PricePoint toPricePoint ()
        {
            PricePoint pp = new PricePoint ();

            pp.name = this.sku;
            pp.cashAmount = 0;
            pp.goldAmount = this.goldAmount;
            pp.diamondsAmount = 0;
            pp.dollarPrice = "";
            pp.euroPrice = SSActivity.instance.getLocalPrice(pp);

            return pp;
        }
    }

    /**
     * Builds one price point per cached offer, in ascending xpLevel order, from a copy of the
     * cache.
     */
    public static ArrayList<PricePoint> getPricePoints() {
        cacheOffers();

        final ArrayList<PricePoint> result = new ArrayList<> ();
        final ArrayList<IapOffer> list = new ArrayList<> ();
        list.addAll(offers);

        for(final IapOffer offer : list) {
            result.add(offer.toPricePoint());
        }
        list.clear();
        return result;
    }

    private static void cacheOffers ()
    {
        // When no "iap_offer" objects exist the cache stays empty, so every call scans all keys
        // again.
        if (offers == null || offers.size() == 0)
        {
            final ArrayList<IapOffer> list = new ArrayList<> ();
            final ArrayList<String> items = SSActivity.dcm.getKeysWithProperty ("type");

            for (final String key : items)
            {
                final String type = SSActivity.dcm.getObjectProperty (key , "type");
                if (type != null && type.trim().equalsIgnoreCase("iap_offer"))
                    list.add (new IapOffer (key));
            }

            Collections.sort (list , comparator);
            offers = new ArrayList<> ();
            offers.addAll (list);
        }
    }

    public static long getOfferSecondsLeft()
    {
        long timeLeft = 0;

        // check() runs first, so reading the time left can itself start the next eligible offer.
        if (isEnabled())
        {
            check ();
            IapOffer activeOffer = IapOfferManager.getActiveOffer ();
            if (activeOffer != null) {
                final long endTime = F.toLong(
                    SSActivity.dcm.getGameStateProperty(propertyOfferEndDateTime, null),
                    0
                );
                final long time = F.getYYYYMMDDHHSS();
                // Negative differences become 0, so an offer past its end reports no time left.
                timeLeft = Math.max(
                    0,
                    F.getSecondsDiff(time, endTime)
                );
            }
        }

        return timeLeft;
    }

    private static IapOffer getActiveOfferLocal()
    {
        if (!isEnabled()) return null;
        cacheOffers();

        // The 0 fallback makes an absent or unparsable time fail the positive check below.
        final long startTime = F.toLong(
            SSActivity.dcm.getGameStateProperty(propertyOfferStartDateTime, null),
            0
        );
        final long endTime = F.toLong(
            SSActivity.dcm.getGameStateProperty(propertyOfferEndDateTime, null),
            0
        );
        final String activeSku = SSActivity.dcm.getGameStateProperty(propertyActiveSku, null);
        // Stored times and the current time are compared as plain longs.
        final long time = F.getYYYYMMDDHHSS();

        // The start bound is inclusive and the end bound strict, so no offer is active at exactly
        // the stored end value.
        // The empty sku written by reset() fails the sku check, and only cached offers can match,
        // case-insensitively.
        if (startTime > 0 && endTime > 0 && (activeSku != null && !activeSku.equals(""))
            && (time >= startTime && time < endTime)
        ) {
            for(IapOffer o : offers) {
                if (o.sku.equalsIgnoreCase(activeSku)) {
                    return o;
                }
            }
        }

        return null;
    }

    public static boolean isEnabled()
    {
        String val = SSActivity.dcm.getGameStateProperty(propertyDisable, "");
        // Only a value equal to "true" ignoring case disables offers; values with surrounding
        // spaces do not.
        boolean disable = val != null && ! val.trim().equals("") && val.equalsIgnoreCase("true");
        return ! disable;
    }

    /**
     * Has a side effect: it may start a new offer before returning the active one.
     */
    public static IapOffer getActiveOffer ()
    {
        if (!isEnabled()) return null;
        check ();
        return getActiveOfferLocal ();
    }

    public static void check () {

        cacheOffers();
        if (!isEnabled()) return;
        final IapOffer activeOffer = getActiveOfferLocal();

        // A new offer starts only when none is running and the cache is non-empty.
        if (activeOffer != null || offers == null || offers.size() == 0) {
            return;
        }

        final ArrayList<String> history = getListOfShownOffers();
        final ArrayList<IapOffer> list = new ArrayList<>();
        list.addAll(offers);
        Collections.sort(list, comparator);

        // start the lowest-level eligible offer that has not been shown yet
        for(final IapOffer offer : list) {
            // Example: at user level 25, with offers at levels 10 (already shown), 20 (not shown)
            // and 30, the level-20 offer starts and the loop stops.
            if (offer.xpLevel <= SSActivity.game.getUserLevel()) {
                if (! offer.excludePayers || !ApiManager.isPayingUser()) {
                    if (! history.contains(offer.getDbName())) {
                        SSActivity.dcm.setGameStateProperty(propertyOfferStartDateTime, F.getYYYYMMDDHHSS());
                        // The end time is the current time plus durationMinutes converted to
                        // seconds, e.g. 60 minutes gives 3600 seconds.
                        SSActivity.dcm.setGameStateProperty(propertyOfferEndDateTime, F.getYYYYMMDDHHSS(offer.durationMinutes * 60));
                        SSActivity.dcm.setGameStateProperty(propertyActiveSku, offer.sku);
                        // Recording the offer here is what stops an expired offer from starting
                        // again on the next check.
                        addToListOfShownOffers(offer);
                        break;
                    }
                }
            }
        }

        list.clear();
    }

    private static ArrayList<String> getListOfShownOffers()
    {
        final ArrayList<String> result = new ArrayList<> ();
        // A missing history gives an empty list, so no offer counts as shown.
        final String hist = SSActivity.dcm.getGameStateProperty(propertyHistory, null);
        if (hist != null) {
            final String[] list = F.toArray(hist, ",");
            for(String item : list) {
                result.add(item);
            }
        }
        return result;
    }

    private static void addToListOfShownOffers(IapOffer offer)
    {
        if (offer != null && offer.getDbName() != null) {
            final ArrayList<String> hist = getListOfShownOffers();
            hist.add(offer.getDbName());
            SSActivity.dcm.setGameStateProperty(propertyHistory, F.toString(hist, ","));
        }
    }

    public static void purchaseComplete(final String sku)
    {
        cacheOffers ();
        // This must run before the disable flag is written, because getActiveOfferLocal returns
        // null once offers are disabled.
        final IapOffer activeOffer = getActiveOfferLocal();

        // disable offers
        SSActivity.dcm.setGameStateProperty(propertyDisable, "true");

        // Offers are disabled for any purchase. The timing fields are cleared only when an offer
        // was running and the bought sku matches a cached offer, which need not be the active one.
        if (activeOffer != null && sku != null)
        {
            final ArrayList<IapOffer> list = new ArrayList<>();
            list.addAll(offers);
            for (IapOffer offer : list)
            {
                if (offer.sku.equalsIgnoreCase(sku)) {
                    // reset the active offer
                   reset();
                }
            }
            list.clear();
        }
    }

    /**
     * Empty strings fail the positive-time and non-empty-sku tests in getActiveOfferLocal. History
     * is left untouched, so the offer cannot start again.
     */
    private static void reset() {
        SSActivity.dcm.setGameStateProperty(propertyOfferStartDateTime, "");
        SSActivity.dcm.setGameStateProperty(propertyOfferEndDateTime, "");
        SSActivity.dcm.setGameStateProperty(propertyActiveSku, "");
    }

}
