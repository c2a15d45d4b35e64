/*
 * Loads images into ImageViews through Picasso, sized to the view and optionally rounded. display
 * picks the source from the path, sets fit with a crop or inside scaling, and adds the
 * RoundedCorners transformation only for a positive radius. The transformation's key carries the
 * radius, so Picasso caches each radius separately.
 */
package com.renrito.colorcatch.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * Loads swatch images (files, or http URLs) into image views through Picasso. scaleMode 1 fills
 * the view (centre crop, for backgrounds), any other value fits the whole image in it; fade false
 * shows the image without the fade-in.
 */
public class ImageLoader {

    public ImageLoader() {
    }

    /** Loads path into imageView, with the corners rounded by radius pixels (0: square corners). */
    public void display(String path, ImageView imageView, int scaleMode, float radius, boolean fade) {
        // Any path starting with "http", including "https", is loaded as a URL; everything else is
        // treated as a file path.
        RequestCreator request = path.startsWith("http")
                ? Picasso.get().load(path)
                : Picasso.get().load(new File(path));
        // fit() waits until the view has been measured. centerCrop or centerInside then scale the
        // image to that size.
        request = request.fit();
        request = scaleMode == 1 ? request.centerCrop() : request.centerInside();
        if (radius > 0) {
            request = request.transform(new RoundedCorners(radius));
        }
        if (!fade) {
            request = request.noFade();
        }
        request.into(imageView);
    }

    static class RoundedCorners implements Transformation {
        final float radius;

        RoundedCorners(float radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // The result always has the source's size. Only the corners outside the rounded rect
            // are left transparent, which needs ARGB_8888.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // With CLAMP the shader maps the source pixel for pixel onto the output, since the
            // rect has exactly the source's size.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            if (output != source) {
                // Picasso requires the input to be recycled when a transformation returns a
                // different bitmap.
                source.recycle();
            }
            return output;
        }

        @Override
        public String key() {
            return "rounded(" + radius + ")";
        }
    }
}
