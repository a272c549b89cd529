// Stand-in for the AdBuddiz SDK's error; the stand-in fails only over a finishing activity.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
    ACTIVITY_FINISHING
}
