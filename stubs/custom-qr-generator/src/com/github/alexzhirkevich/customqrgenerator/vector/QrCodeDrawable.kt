// Stand-in for com.github.alexzhirkevich:custom-qr-generator, which no registry serves here: only the
// members the app calls (QrCodeDrawable(data)). It draws a real QR code, encoded by
// com.google.zxing:core. Not part of the app; see README, "Stand-ins".
package com.github.alexzhirkevich.customqrgenerator.vector

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder

/** Draws [data] as black modules on a transparent ground, scaled to fill the bounds. */
class QrCodeDrawable(data: QrData) : Drawable() {

    private val matrix = Encoder.encode(data.encode(), ErrorCorrectionLevel.M).matrix
    private val paint = Paint().apply { color = Color.BLACK; isAntiAlias = false }

    override fun draw(canvas: Canvas) {
        val size = matrix.width
        val cell = minOf(bounds.width(), bounds.height()).toFloat() / size
        for (y in 0 until size) {
            for (x in 0 until size) {
                if (matrix.get(x, y).toInt() == 1) {
                    val left = bounds.left + x * cell
                    val top = bounds.top + y * cell
                    canvas.drawRect(left, top, left + cell, top + cell, paint)
                }
            }
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
