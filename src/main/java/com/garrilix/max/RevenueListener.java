package com.garrilix.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.garrilix.android.IguazuManager;

/**
 * Shared by all ad units; passes each paid-revenue event on to IguazuManager.instance.
 */
public class RevenueListener implements MaxAdRevenueListener
{
   @Override
   public void onAdRevenuePaid(MaxAd ad) {
      long revenueMicros = Math.round(ad.getRevenue() * 1000000);
      String network = ad.getNetworkName();
      String adUnit = ad.getAdUnitId();
      MaxAdFormat adType = ad.getFormat();

      IguazuManager.instance.OnMaxAdRevenue( ad );
   }
}
