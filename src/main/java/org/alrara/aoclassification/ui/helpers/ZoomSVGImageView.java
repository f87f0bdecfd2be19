/*
 * A PhotoView that adds only a context constructor, so it gets PhotoView's zooming.
 */
package org.alrara.aoclassification.ui.helpers;

import android.content.Context;

import uk.co.senab.photoview.PhotoView;

public class ZoomSVGImageView extends PhotoView {
    public ZoomSVGImageView(Context context) {
        super(context);
    }
}
