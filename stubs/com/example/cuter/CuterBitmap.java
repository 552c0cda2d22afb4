// Stand-in for the CuterBitmap crop view (outside code that no registry serves): it shows the
// picture at its own size, centred, under a centred crop frame, and getBitmap() returns the part
// of the picture inside that frame. The picture cannot be dragged or zoomed.
package com.example.cuter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CuterBitmap extends View {
    private final Paint framePaint = new Paint();
    private Bitmap source;
    private int borderWidth;
    private int borderHeight;

    public CuterBitmap(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        setBackgroundColor(Color.BLACK);
    }

    public void setSource(String uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(uri))) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + uri, e);
        }
        invalidate();
    }

    public void setBorderWH(int width, int height) {
        borderWidth = width;
        borderHeight = height;
        invalidate();
    }

    /** The part of the picture inside the frame. */
    public Bitmap getBitmap() {
        int width = Math.min(borderWidth, source.getWidth());
        int height = Math.min(borderHeight, source.getHeight());
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source != null) {
            canvas.drawBitmap(source, (getWidth() - source.getWidth()) / 2f,
                    (getHeight() - source.getHeight()) / 2f, null);
        }
        float left = (getWidth() - borderWidth) / 2f;
        float top = (getHeight() - borderHeight) / 2f;
        canvas.drawRect(left, top, left + borderWidth, top + borderHeight, framePaint);
    }
}
