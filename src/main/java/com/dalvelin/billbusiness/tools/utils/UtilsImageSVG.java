package com.dalvelin.billbusiness.tools.utils;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Shows SVG images, such as country flags, that Picasso cannot decode.
 */
public class UtilsImageSVG {

    /**
     * Fetches the SVG at url and shows it in imageView; a failed fetch or a bad file leaves the
     * view as it was.
     */
    public static void fetchSvg(Context context, String url, final ImageView imageView) {
        // A new client is made on each call, and its handler answers on the calling thread's
        // looper, so call this from the main thread if the view is touched.
        new AsyncHttpClient().get(context, url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A parse error jumps to the catch, before the view is changed.
                    SVG svg = SVG.getFromString(responseString);
                    // Pictures are not drawn by the hardware layer, so the view draws in software.
                    imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    imageView.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
                } catch (Exception e) {
                    MyLog.debug("fetchSvg", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Error statuses and network failures land here; they are only logged, and the
                // view keeps its image.
                MyLog.debug("fetchSvg", throwable.toString());
            }
        });
    }
}
