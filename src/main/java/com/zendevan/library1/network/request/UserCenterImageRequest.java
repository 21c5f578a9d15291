/*
 * Runs the GET through invokeAsyn with its own bitmap callback. The body is decoded to a Bitmap,
 * which is set on the view on success; otherwise the error drawable is shown.
 */
package com.zendevan.library1.network.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zendevan.library1.network.callback.ResultCallback;

import java.util.Map;

import okhttp3.Response;

/**
 * Loads an image by GET into the view; the error drawable is shown when it fails.
 */
public class UserCenterImageRequest extends UserCenterGetRequest {
    private final ImageView imageView;
    private final int errResId;

    public UserCenterImageRequest(String url, String tag, Map<String, String> params, Map<String, String> headers, ImageView imageView, int errResId) {
        super(url, tag, params, headers);
        this.imageView = imageView;
        this.errResId = errResId;
    }

    @Override
    public UserCenterRequest execute(ResultCallback resultCallback) {
        invokeAsyn(new ResultCallback<Bitmap>() {
            @Override
            public Bitmap parseNetworkResponse(Response response) {
                // Decoding happens in the parse step, while the response is still open; data that
                // can't be decoded gives null rather than an exception.
                return BitmapFactory.decodeStream(response.body().byteStream());
            }

            @Override
            public void onResponse(Bitmap bitmap) {
                // A null bitmap goes through onError, so the view gets the same error drawable as
                // a failed request.
                if (bitmap == null) {
                    onError(null);
                } else if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception e) {
                // An errResId of 0 or less means there is no error drawable, so the view is left
                // as it was.
                if (imageView != null && errResId > 0) {
                    imageView.setImageResource(errResId);
                }
            }
        });
        // Returns this so callers can keep a reference to the request.
        return this;
    }
}
