/*
 * A Glide transformation that cuts the largest centered square out of the source bitmap and paints
 * it as an anti-aliased circle. The target bitmap is taken from Glide's pool when one is available
 * and allocated otherwise, and the result is wrapped in a BitmapResource tied to that same pool.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;

class CircleTransformation implements com.bumptech.glide.load.Transformation {

    private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool;

    public CircleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    private CircleTransformation(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool) {
        this.pool = pool;
    }

    @Override public com.bumptech.glide.load.engine.Resource transform(com.bumptech.glide.load.engine.Resource resource, int outWidth, int outHeight) {
        Bitmap source = (Bitmap) resource.get();
        // The side of the square is the shorter dimension, so a 300x200 source gives a size of
        // 200.
        int size = Math.min(source.getWidth(), source.getHeight());

        // These offsets center the crop. For 300x200 they give x=50 and y=0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (squared == null) {
            squared = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(squared);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Translating the shader by -x,-y puts source pixel (x,y) at the canvas origin, so the
        // square crops the middle of the image.
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The circle's radius is half the side and its center is the middle of the square, so the
        // corners outside the circle are never painted.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(squared, pool);
    }

    /**
     * This id is a constant, so every instance reports the same identifier.
     */
    @Override public String getId() {
        return "GlideCircleTransformation()";
    }
}
