/*
 * View manager for the React Native component "ReactImageDarkened": every ImageView it creates
 * carries a fixed colour filter multiplied into the image.
 */
package com.telrivia.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

/**
 * An image drawn darkened: a dark colour filter multiplies every pixel.
 */
public class ReactImageDarkenedManager extends ViewManager<ImageView> {

    /**
     * With MULTIPLY each colour channel is scaled by 96/255, so white (255, 255, 255) is drawn as
     * (96, 96, 96) and black stays black. The filter colour is opaque, so transparency is
     * unchanged.
     */
    private static final int DARKEN_COLOR = Color.rgb(96, 96, 96);

    @Override
    public String getName() {
        return "ReactImageDarkened";
    }

    @Override
    protected ImageView createViewInstance(ThemedReactContext reactContext) {
        ImageView imageView = new ImageView(reactContext);
        imageView.setColorFilter(DARKEN_COLOR, PorterDuff.Mode.MULTIPLY);
        return imageView;
    }
}
