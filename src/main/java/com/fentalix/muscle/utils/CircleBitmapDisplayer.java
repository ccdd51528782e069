package com.fentalix.muscle.utils;

/**
 * Shows a portrait as a circle; the image loader's own circle displayer does the drawing.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
