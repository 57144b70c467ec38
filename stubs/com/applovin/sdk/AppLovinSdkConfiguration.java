// Part of the AppLovin MAX stand-in (see AppLovinSdk): not AppLovin's code.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
