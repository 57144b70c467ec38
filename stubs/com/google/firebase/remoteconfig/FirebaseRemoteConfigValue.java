// Part of the Remote Config replacement (see FirebaseRemoteConfig): not Firebase's code.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
