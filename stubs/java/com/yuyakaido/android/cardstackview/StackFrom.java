// Stand-in for com.yuyakaido.android.cardstackview.StackFrom (card-stack-view, not served here).
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None,
    Top,
    TopAndLeft,
    TopAndRight,
    Bottom,
    BottomAndLeft,
    BottomAndRight,
    Left,
    Right
}
