/*
 * Gives RadioButton children placed in a FlexboxLayout single-choice radio behaviour. A
 * pass-through hierarchy listener gives each added RadioButton an id and the shared
 * CheckedStateTracker, then forwards the event to any listener a caller set. When a child becomes
 * checked, the tracker unchecks the previously checked id and records the new one through
 * setCheckedId, which notifies the group's OnCheckedChangeListener. The mProtectFromCheckedChange
 * flag is shared by these paths so that unchecking a sibling does not re-enter the tracker. An
 * initial checked id can come from XML and is applied in onFinishInflate.
 */
package ru.privalix.app.helpers.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;

import ru.privalix.app.R;

public final class FlexBoxRadioGroup extends FlexboxLayout {

    /**
     * Id of the checked child, or View.NO_ID when nothing is checked; the button itself is found
     * again by this id through findViewById.
     */
    private int checkedRadioButtonId = View.NO_ID;

    private OnCheckedChangeListener mOnCheckedChangeListener;
    private PassThroughHierarchyChangeListener mPassThroughListener;

    private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener;
    /**
     * While true, CheckedStateTracker ignores callbacks, so unchecking the old button from code is
     * not taken as a new selection.
     */
    private boolean mProtectFromCheckedChange = false;

    public FlexBoxRadioGroup(Context context) {
        super(context);
        // row direction
        this.setFlexDirection(0);
        this.init();
    }

    /**
     * Both constructors call this after super. It installs the pass-through listener through
     * super.setOnHierarchyChangeListener, because this class's own override only stores a
     * delegate.
     */
    private void init() {
        this.mChildOnCheckedChangeListener = new CheckedStateTracker();
        this.mPassThroughListener = new PassThroughHierarchyChangeListener();
        super.setOnHierarchyChangeListener(this.mPassThroughListener);
    }

    public FlexBoxRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable is read as the resource id of the button to check first. It is
        // only stored here and is applied in onFinishInflate, once the children exist.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlexBoxRadioGroup);
        int value = attributes.getResourceId(0, View.NO_ID);
        if (value != View.NO_ID) {
            this.checkedRadioButtonId = value;
        }
        attributes.recycle();
        this.init();
    }

    @Override
    public void addView(@NonNull final View child, int index, @NonNull final ViewGroup.LayoutParams params) {
        // A child that is already checked when added takes over the selection: the old checked
        // button is unchecked under the guard, then the group's id becomes the new child's and the
        // listener is notified.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                this.mProtectFromCheckedChange = true;
                if (this.checkedRadioButtonId != View.NO_ID) {
                    this.setCheckedStateForView(this.checkedRadioButtonId, false);
                }
                this.mProtectFromCheckedChange = false;
                this.setCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }

    public final void clearCheck() {
        this.check(View.NO_ID);
    }

    private void check(int id) {
        // don't even bother
        if (id != View.NO_ID && (id == this.checkedRadioButtonId)) {
            return;
        }

        if (this.checkedRadioButtonId != View.NO_ID) {
            this.setCheckedStateForView(this.checkedRadioButtonId, false);
        }

        if (id != View.NO_ID) {
            this.setCheckedStateForView(id, true);
        }

        this.setCheckedId(id);
    }

    /**
     * Stores the id and reports it to the listener, including NO_ID when the selection is cleared.
     */
    private void setCheckedId(int id) {
        this.checkedRadioButtonId = id;
        boolean exists = this.mOnCheckedChangeListener != null;
        if (exists && this.mOnCheckedChangeListener != null) {
            this.mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // An id that is not found, or that belongs to a view other than a RadioButton, is ignored.
        View checkedView = this.findViewById(viewId);
        boolean isRadio = checkedView instanceof RadioButton;
        if (isRadio) {
            ((RadioButton)checkedView).setChecked(checked);
        }
    }

    public final int getCheckedRadioButtonId() {
        return this.checkedRadioButtonId;
    }

    @Override
    public FlexboxLayout.LayoutParams generateDefaultLayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        return new FlexBoxRadioGroup.LayoutParams(-2, -2);
    }

    @Override
    public boolean checkLayoutParams(@NonNull final ViewGroup.LayoutParams p) {
        // Only FlexboxLayout.LayoutParams are accepted, so other params passed to addView are treated
        // as needing conversion.
        return p instanceof FlexboxLayout.LayoutParams;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // This runs after the children are inflated, so findViewById can reach the button named by
        // the XML attribute. Checking it under the guard keeps the tracker from firing, and the
        // listener is then told once.
        if (this.checkedRadioButtonId != View.NO_ID) {
            this.mProtectFromCheckedChange = true;
            this.setCheckedStateForView(this.checkedRadioButtonId, true);
            this.mProtectFromCheckedChange = false;
            this.setCheckedId(this.checkedRadioButtonId);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(@NonNull final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reporting the RadioGroup class name lets accessibility services announce this view as a
        // radio group; the node info below does the same.
        event.setClassName(RadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioGroup.class.getName());
    }

    @Override
    public void setOnHierarchyChangeListener(@NonNull final ViewGroup.OnHierarchyChangeListener listener) {
        // A caller's hierarchy listener is wrapped instead of replacing the pass-through one.
        // Before init runs the wrapper is null and the listener is dropped.
        if (this.mPassThroughListener != null) {
            this.mPassThroughListener.setMOnHierarchyChangeListener(listener);
        }
    }

    public final void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlexBoxRadioGroup flexBoxRadioGroup, int checkedId);
    }

    /**
     * Type returned by generateDefaultLayoutParams.
     */
    public static final class LayoutParams extends FlexboxLayout.LayoutParams {

        public LayoutParams(@NonNull final Context c, @Nullable final AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(@NonNull final ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(@NonNull final MarginLayoutParams source) {
            super(source);
        }

        // Missing width or height falls back to wrap_content
        @Override
        public void setBaseAttributes(@NonNull final TypedArray a, int widthAttr, int heightAttr) {
            this.width = a.hasValue(widthAttr)
                    ? a.getLayoutDimension(widthAttr, "layout_width")
                    : WRAP_CONTENT;
            this.height = a.hasValue(heightAttr)
                    ? a.getLayoutDimension(heightAttr, "layout_height")
                    : WRAP_CONTENT;
        }
    }

    /**
     * Stays installed as the group's hierarchy listener and forwards each add and remove event to
     * the optional delegate after its own handling.
     */
    public final class PassThroughHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        public final ViewGroup.OnHierarchyChangeListener getMOnHierarchyChangeListener() {
            return this.mOnHierarchyChangeListener;
        }

        public final void setMOnHierarchyChangeListener(
                @Nullable final ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener) {
            this.mOnHierarchyChangeListener = mOnHierarchyChangeListener;
        }

        @Override
        public void onChildViewAdded(@NonNull final View parent, @NonNull final View child) {
            // Only direct RadioButton children are wired to the tracker; other views are just
            // forwarded.
            if (parent == FlexBoxRadioGroup.this && (child instanceof RadioButton)) {
                final int id = child.getId();
                // radio buttons need an id so the group can track the checked one
                if (id == View.NO_ID) {
                    child.setId(child.hashCode());
                }
                ((RadioButton)child).setOnCheckedChangeListener(
                        FlexBoxRadioGroup.this.mChildOnCheckedChangeListener);
            }

            if (this.mOnHierarchyChangeListener != null) {
                this.mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(@NonNull final View parent, @NonNull final View child) {
            // Detaching the tracker keeps later changes on a removed button from altering the
            // group's selection.
            if (parent == FlexBoxRadioGroup.this && (child instanceof RadioButton)){
                ((RadioButton)child).setOnCheckedChangeListener(null);
            }

            if (this.mOnHierarchyChangeListener != null) {
                this.mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * One instance is shared by every RadioButton child.
     */
    public final class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(@NonNull final CompoundButton buttonView, boolean isChecked) {
            if (FlexBoxRadioGroup.this.mProtectFromCheckedChange) {
                return;
            }

            // Unchecking the previous button fires that button's own callback; the guard makes the
            // nested call return at once.
            FlexBoxRadioGroup.this.mProtectFromCheckedChange = true;
            if (FlexBoxRadioGroup.this.checkedRadioButtonId != View.NO_ID) {
                FlexBoxRadioGroup.this.setCheckedStateForView(
                        FlexBoxRadioGroup.this.checkedRadioButtonId, false);
            }
            FlexBoxRadioGroup.this.mProtectFromCheckedChange = false;

            // The id of the button that fired becomes the checked id. Example: with 7 checked,
            // tapping 9 unchecks 7 under the guard, then records and reports 9.
            final int id = buttonView.getId();
            FlexBoxRadioGroup.this.setCheckedId(id);
        }
    }

}
