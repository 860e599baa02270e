#!/usr/bin/env python3
"""Points library classes built against the old Android support library at AndroidX, as an
Android build's Jetifier does (SmartRefreshLayout 2.1.0 still names android.support classes).
Rewrites the class names in each class file's constant pool, in place.
usage: jetify.py DIR...   (every .class file below each DIR)"""
import os, struct, sys

MAP = [  # longest prefixes first
    ("android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"),
    ("android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"),
    ("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
    ("android/support/v4/view/animation/FastOutSlowInInterpolator",
     "androidx/interpolator/view/animation/FastOutSlowInInterpolator"),
    ("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
    ("android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"),
    ("android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"),
    ("android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"),
    ("android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"),
    ("android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"),
    ("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"),
    ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
    ("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
    ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
    ("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
    ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
    ("android/support/annotation/", "androidx/annotation/"),
]


def rewrite(raw):
    for old, new in MAP:
        raw = raw.replace(old.encode(), new.encode())
    return raw


def jetify(path):
    data = open(path, "rb").read()
    if b"android/support/" not in data:
        return False
    count = struct.unpack(">H", data[8:10])[0]
    out = bytearray(data[:10])
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:  # Utf8
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            new = rewrite(data[pos + 3:pos + 3 + length])
            out += bytes([1]) + struct.pack(">H", len(new)) + new
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3,
                    17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[pos:pos + size]
            pos += size
            if tag in (5, 6):  # Long and Double take two slots
                i += 1
        i += 1
    out += data[pos:]
    open(path, "wb").write(bytes(out))
    return True


changed = 0
for top in sys.argv[1:]:
    for root, _, names in os.walk(top):
        for n in names:
            if n.endswith(".class") and jetify(os.path.join(root, n)):
                changed += 1
print(f"jetify: pointed {changed} class files at AndroidX")
