// Stand-in for com.yuyakaido.android.cardstackview.SwipeableMethod (card-stack-view, not served here).
package com.yuyakaido.android.cardstackview;

public enum SwipeableMethod {
    AutomaticAndManual,
    Automatic,
    Manual,
    None
}
