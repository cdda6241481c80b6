// Stand-in for the Adjust SDK (attribution service; not served here): only the members the app calls.
package com.adjust.sdk;

/**
 * Empty here, unlike the Adjust SDK's class, which carries fields such as message and eventToken.
 */
public class AdjustEventFailure {
}
