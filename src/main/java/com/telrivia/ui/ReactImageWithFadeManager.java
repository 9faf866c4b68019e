/*
 * View manager for the React Native component "ReactImageWithFade": its anonymous ImageView
 * subclass replays a fade-in every time a drawable is set.
 */
package com.telrivia.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

/**
 * An image that fades in each time it gets its picture.
 */
public class ReactImageWithFadeManager extends ViewManager<ImageView> {

    private static final long FADE_DURATION_MS = 300;

    @Override
    public String getName() {
        return "ReactImageWithFade";
    }

    @Override
    protected ImageView createViewInstance(ThemedReactContext reactContext) {
        return new ImageView(reactContext) {
            @Override
            public void setImageDrawable(Drawable drawable) {
                super.setImageDrawable(drawable);
                // Alpha is reset after the drawable is set, so every call, including one with a
                // null drawable, restarts from fully transparent and animates to opaque over
                // FADE_DURATION_MS. The view's property animator starts on its own, without
                // start().
                setAlpha(0f);
                animate().alpha(1f).setDuration(FADE_DURATION_MS);
            }
        };
    }
}
