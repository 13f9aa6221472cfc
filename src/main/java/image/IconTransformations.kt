/*
 * Two Glide bitmap transformations for icons. One scales the icon into the middle of a transparent
 * bitmap with a margin on each side; the other draws it over a white circle. Each draws into a
 * bitmap taken from Glide's pool and has no parameters. Its disk cache key, equality and hash
 * therefore depend only on its class.
 */
package image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Shrinks an icon to 80% of its square, centred on a transparent margin. */
class IconTransformation : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Pooled bitmaps can hold old pixels, so the result is cleared to transparent before
        // drawing.
        val result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.TRANSPARENT) }
        // A tenth of the width on every side, e.g. 100 px gives a 10 px margin and an 80×80 icon.
        // The vertical margin is also based on the width.
        val margin = outWidth / 10
        // A null source rectangle draws the whole icon; the filter flag smooths the scaling.
        Canvas(result).drawBitmap(toTransform, null, Rect(margin, margin, outWidth - margin, outHeight - margin), Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }

    /**
     * The class name alone is the key, since nothing else changes the output.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(javaClass.name.toByteArray())
    override fun equals(other: Any?) = other is IconTransformation
    override fun hashCode() = javaClass.name.hashCode()
}

/** Puts an icon on a white disc. */
class IconBackgroundTransformation(context: Context) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.TRANSPARENT) }
        val canvas = Canvas(result)
        // The disc's diameter is the smaller side, e.g. 120×80 gives a radius of 40 centred at
        // (60, 40).
        canvas.drawCircle(outWidth / 2f, outHeight / 2f, minOf(outWidth, outHeight) / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
        // The icon fills the whole output, so the disc shows only through the icon's transparent
        // parts.
        canvas.drawBitmap(toTransform, null, Rect(0, 0, outWidth, outHeight), Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(javaClass.name.toByteArray())
    override fun equals(other: Any?) = other is IconBackgroundTransformation
    override fun hashCode() = javaClass.name.hashCode()
}
