/*
 * Forwards each paid-revenue event from MAX ads to IguazuManager's OnMaxAdRevenue.
 */
package com.garrilix.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.garrilix.android.IguazuManager;

public class RevenueListener implements MaxAdRevenueListener
{
   @Override
   public void onAdRevenuePaid(MaxAd ad) {
      IguazuManager.instance.OnMaxAdRevenue( ad );
   }
}
