package app.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for the image disk cache, which stores each image as a String.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * PNG bytes encoded in Base64, so the result can be stored as text.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Reverses encodeBitmap; returns null if the bytes are not an image.
     */
    public static Bitmap decodeBitmap(String encoded) {
        // Text that is not valid Base64 throws IllegalArgumentException here, before the image
        // check.
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Returns a new bitmap that fits inside width x height, keeping the source's aspect ratio:
     * 600x320 into 300x300 gives 300x160. Always a separate bitmap, even when no scaling is
     * needed, because the caller recycles the result while still using the source.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Scale can exceed 1, so small images grow: 100x50 into 300x300 gives 300x150.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Keeps each side at least 1 px, as createBitmap rejects 0: 1000x2 into 100x100 would
        // round the height to 0.
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));

        Bitmap scaled = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        // A null source rect draws the whole source; the filter flag smooths the resized pixels.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, scaledWidth, scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }
}
