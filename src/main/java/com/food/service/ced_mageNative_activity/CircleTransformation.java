package com.food.service.ced_mageNative_activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.a.a.g_2;

/**
 * Crops the centred square of a bitmap and draws it as an anti-aliased circle.
 */
class CircleTransformation implements com.a.a.d.g {

    private final com.a.a.d.b.a.c pool;

    public CircleTransformation(Context context) {
        this(g_2.a(context).a());
    }

    private CircleTransformation(com.a.a.d.b.a.c pool) {
        this.pool = pool;
    }

    /**
     * outWidth and outHeight are not used; the result is always size by size.
     */
    @Override public com.a.a.d.b.k a(com.a.a.d.b.k resource, int outWidth, int outHeight) {
        Bitmap source = (Bitmap) resource.b();
        int size = Math.min(source.getWidth(), source.getHeight());

        // Offsets of the centred square: a 400x300 source gives size 300, x 50, y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // Takes a bitmap from the pool when one is available and allocates a new one only
        // otherwise.
        Bitmap squared = pool.a(size, size, Bitmap.Config.ARGB_8888);
        if (squared == null) {
            squared = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(squared);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return com.a.a.d.d.a.c.a(squared, pool);
    }

    @Override public String a() {
        return "GlideCircleTransformation()";
    }
}
