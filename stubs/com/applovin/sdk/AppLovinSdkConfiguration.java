// Stand-in for the AppLovin SDK's configuration (the ad service is not served here).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
