// Part of the AppLovin MAX stand-in (see com.applovin.sdk.AppLovinSdk): not AppLovin's code.
package com.applovin.mediation;

public interface MaxReward {
}
