/*
 * Holds the per-child settings CoordinatorLayout reads: gravity, anchor, keyline, inset-edge masks
 * and an optional Behavior, plus working fields such as anchorView, tempRect and the two
 * interaction flags queried through isStateSet. Only the attribute constructor reads XML, and it
 * builds the Behavior by reflection from a class name. The copy constructors leave every field
 * declared here at its default.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import styles.LayoutAttrs;

/**
 * Per-child layout information associated with CoordinatorLayout.
 */
public final class LayoutParams extends ViewGroup.MarginLayoutParams {
    public int anchorGravity;
    public int dodgeInsetEdges;
    public int gravity;
    public int keyline;
    public Behavior behavior;

    /**
     * Maps state 0 to didBlockInteraction and 1 to didOverlap; any other value reports false.
     */
    public final boolean isStateSet(int state) {
        switch (state) {
            case 0:
                return didBlockInteraction;
            case 1:
                return didOverlap;
            default:
                return false;
        }
    }

    public boolean didBlockInteraction;
    public boolean didOverlap;

    public View dodgeView;
    public int anchorId;
    public int insetEdge;
    public final Rect tempRect = new Rect();
    public View anchorView;
    public int id;
    public int index;
    public boolean hasBehavior = false;
    public boolean didChangeOffset;

    /**
     * Starts as WRAP_CONTENT in both directions, with keyline and anchorId at -1 meaning unset and
     * every gravity and edge mask at 0.
     */
    public LayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
        gravity = 0;
        insetEdge = 0;
        keyline = -1;
        anchorId = -1;
        anchorGravity = 0;
        dodgeInsetEdges = 0;
    }

    public LayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        gravity = 0;
        insetEdge = 0;
        keyline = -1;
        anchorId = -1;
        anchorGravity = 0;
        dodgeInsetEdges = 0;

        // Attribute indices follow the order of LayoutAttrs.childParams; for example keyline is
        // read at index 6 and the behavior class name at index 3.
        final TypedArray a =
                context.obtainStyledAttributes(attrs, LayoutAttrs.childParams);
        this.gravity = a.getInteger(0,
                Gravity.NO_GRAVITY);
        this.anchorId = a.getResourceId(1, View.NO_ID);
        this.insetEdge = a.getInteger(2,
                Gravity.NO_GRAVITY);
        this.keyline = a.getInteger(6, -1);
        this.anchorGravity = a.getInt(5,
                Gravity.NO_GRAVITY);
        this.dodgeInsetEdges = a.getInt(4,
                Gravity.NO_GRAVITY);
        // hasBehavior records that the attribute is present even when its string is empty, in
        // which case behavior stays null.
        hasBehavior = a.hasValue(3);
        if (hasBehavior) {
            String name = a.getString(3);
            Behavior parsed;
            if (TextUtils.isEmpty(name)) {
                parsed = null;
            } else {
                // Resolve relative and unqualified behavior class names
                if (name.startsWith(".")) {
                    // For example ".MyBehavior" in package app.demo becomes app.demo.MyBehavior,
                    // while a bare "MyBehavior" gets the CoordinatorLayout widget package
                    // prefixed; names already containing a dot are used as written.
                    name = context.getPackageName() + name;
                } else if (name.indexOf('.') < 0) {
                    String packageName = CoordinatorLayout.WIDGET_PACKAGE_NAME;
                    if (!TextUtils.isEmpty(packageName)) {
                        name = packageName + "." + name;
                    }
                }
                try {
                    // Constructors are cached per thread in a map keyed by the resolved class
                    // name, so each class is looked up by reflection once per thread and then
                    // reused.
                    ThreadLocal constructors = CoordinatorLayout.sConstructors;
                    Map map = (Map) constructors.get();
                    if (map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(name);
                    if (constructor == null) {
                        // The class is loaded without being initialized and must have a
                        // constructor matching CONSTRUCTOR_PARAMS, which is then called with the
                        // context and attributes.
                        constructor = Class.forName(name, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                        constructor.setAccessible(true);
                        map.put(name, constructor);
                    }
                    parsed = (Behavior) constructor.newInstance(context, attrs);
                } catch (Exception e) {
                    // Any reflection failure, including a missing class or constructor, becomes a
                    // RuntimeException naming the class, so inflation fails on a bad name.
                    throw new RuntimeException("Could not inflate Behavior subclass " + name, e);
                }
            }
            behavior = parsed;
        }

        a.recycle();

        // onAttached runs only after every attribute has been read, so the Behavior sees the final
        // gravity, anchor and keyline values.
        Behavior behavior = this.behavior;
        if (behavior != null) {
            // If we have a Behavior, dispatch that it has been attached
            behavior.onAttached(this);
        }
    }

    /**
     * Only the superclass copies from p; the fields declared here, including behavior, start from
     * defaults rather than from p's values.
     */
    public LayoutParams(LayoutParams p) {
        super(p);
        gravity = 0;
        insetEdge = 0;
        keyline = -1;
        anchorId = -1;
        anchorGravity = 0;
        dodgeInsetEdges = 0;
    }

    public LayoutParams(ViewGroup.MarginLayoutParams p) {
        super(p);
        gravity = 0;
        insetEdge = 0;
        keyline = -1;
        anchorId = -1;
        anchorGravity = 0;
        dodgeInsetEdges = 0;
    }

    public LayoutParams(ViewGroup.LayoutParams p) {
        super(p);
        gravity = 0;
        insetEdge = 0;
        keyline = -1;
        anchorId = -1;
        anchorGravity = 0;
        dodgeInsetEdges = 0;
    }
}
