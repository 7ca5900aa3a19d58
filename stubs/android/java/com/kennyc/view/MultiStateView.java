// Stand-in for MultiStateView (com.kennyc.view), written for this project: only the members the
// app calls.
package com.kennyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shows one view per state: the content (its child from XML) or the loading,
 * error or empty layout named by the app:msv_loadingView / msv_errorView / msv_emptyView
 * attributes (layout references). app:msv_viewState picks the first state; declare it as an enum
 * content=0, loading=1, error=2, empty=3 (a plain string "content"/"loading"/... also works).
 * The attributes are declared in the app's res/values/attrs.xml and looked up by name here.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState { CONTENT, LOADING, ERROR, EMPTY }

    private static final String NS_AUTO = "http://schemas.android.com/apk/res-auto";

    private View contentView;
    private View loadingView;
    private View errorView;
    private View emptyView;
    private ViewState viewState = ViewState.CONTENT;
    private boolean addingStateView;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflateState(inflater, attrs, "msv_loadingView");
        errorView = inflateState(inflater, attrs, "msv_errorView");
        emptyView = inflateState(inflater, attrs, "msv_emptyView");
        viewState = readInitialState(attrs);
        applyState();
    }

    /** The integer value of app:&lt;name&gt; resolved through the app's declared attr, or -1. */
    private int attrValue(AttributeSet attrs, String name, boolean resource) {
        if (attrs == null) {
            return -1;
        }
        Context context = getContext();
        int attrId = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrId != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
            try {
                if (a.hasValue(0)) {
                    return resource ? a.getResourceId(0, -1) : a.getInt(0, -1);
                }
            } catch (RuntimeException ignored) {
                // not an int (e.g. a plain string state): fall through to the raw lookup
            } finally {
                a.recycle();
            }
        }
        return resource ? attrs.getAttributeResourceValue(NS_AUTO, name, -1)
                : attrs.getAttributeIntValue(NS_AUTO, name, -1);
    }

    private View inflateState(LayoutInflater inflater, AttributeSet attrs, String name) {
        int layout = attrValue(attrs, name, true);
        if (layout <= 0) {
            return null;
        }
        View view = inflater.inflate(layout, this, false);
        addingStateView = true;
        try {
            addView(view);
        } finally {
            addingStateView = false;
        }
        return view;
    }

    private ViewState readInitialState(AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("msv_viewState".equals(attrs.getAttributeName(i))) {
                    String raw = attrs.getAttributeValue(i);
                    for (ViewState s : ViewState.values()) {
                        if (s.name().equalsIgnoreCase(raw)) {
                            return s;
                        }
                    }
                }
            }
        }
        int value = attrValue(attrs, "msv_viewState", false);
        return value >= 0 && value < ViewState.values().length
                ? ViewState.values()[value] : ViewState.CONTENT;
    }

    /** The first child that is not a state layout (the child declared in XML) is the content. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (!addingStateView && contentView == null) {
            contentView = child;
        }
        applyState();
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        if (state != null && state != viewState) {
            viewState = state;
            // Changing state here only toggles visibility; the library can also animate the switch
            // and tells its StateListener, and this stub does neither.
            applyState();
        }
    }

    /** The view shown for {@code state}, or null if the layout declares none. */
    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                return loadingView;
            case ERROR:
                return errorView;
            case EMPTY:
                return emptyView;
            default:
                // When the layout has no content child, contentView stays null and CONTENT gives
                // null here, whereas the library throws once inflation finishes.
                return contentView;
        }
    }

    private void applyState() {
        if (viewState == null) {
            return;
        }
        for (ViewState s : ViewState.values()) {
            View v = getView(s);
            if (v != null) {
                v.setVisibility(s == viewState ? View.VISIBLE : View.GONE);
            }
        }
    }
}
