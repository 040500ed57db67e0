// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk, not served here): only the members the app
// calls. Initialisation completes and calls back; no ad is ever ready or shown; a load never reports back.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
