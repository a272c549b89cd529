// Stand-in for the AdBuddiz SDK's error; the stand-in never fails.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
}
