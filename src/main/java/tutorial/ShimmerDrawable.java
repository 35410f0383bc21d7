/*
 * Paints a moving diagonal gradient that shows only where a wrapped drawable has pixels. Whenever
 * the bounds size changes, draw rasterizes the content and builds the gradient bitmaps, then blits
 * a cached result. updateFrame recomputes that result from elapsedTime by shifting the gradient
 * and masking it with the content through DST_IN. ShimmerTimeListener, attached to the
 * TimeAnimator, advances elapsedTime, calls updateFrame and then callback.invalidate, so draw does
 * no per-frame rendering itself.
 */
package tutorial;

import android.animation.TimeAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.NonNull;

public final class ShimmerDrawable extends Drawable {
   public final TimeAnimator animator;
   public final Callback callback;
   public final Drawable content;
   /**
    * The content, gradient and result bitmaps stay null until draw sees positive bounds, and they
    * are replaced whenever the size changes.
    */
   public Bitmap contentBitmap;
   public final PorterDuffXfermode dstInXfermode;
   public final Paint drawPaint;
   /**
    * Animator total time in milliseconds at the last accepted tick; updateFrame turns it into the
    * gradient offset.
    */
   public long elapsedTime = 0L;
   public final int[] gradientColors;
   public Paint gradientPaint;
   public Canvas gradientRenderingCanvas;
   public float gradientRotation = 0.0F;
   public Bitmap gradientTexture;
   public final Matrix gradientTransformMatrix;
   public final Paint maskPaint;
   public Bitmap resultBitmap;
   public Canvas resultCanvas;

   public ShimmerDrawable(int[] colors, LayerDrawable content, Callback callback) {
      this.gradientTransformMatrix = new Matrix();
      this.maskPaint = new Paint(0);
      this.drawPaint = new Paint(0);
      this.dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
      this.content = content;
      this.callback = callback;
      TimeAnimator timeAnimator = new TimeAnimator();
      this.animator = timeAnimator;
      timeAnimator.setTimeListener(new ShimmerTimeListener(this));
      this.gradientColors = colors;
   }

   public final void updateFrame() {
      // Before the first sized draw there is no texture, so animator ticks do nothing.
      if (this.gradientTexture != null) {
         // The offset grows linearly with time: at 1500 ms on a 200x100 texture, progress is 0.5
         // and the shader moves by (100, 50); MIRROR tiling keeps the texture filled at any
         // offset.
         float progress = this.elapsedTime / 3000.0F;
         this.gradientTransformMatrix.setTranslate(this.gradientRenderingCanvas.getWidth() * progress, progress * this.gradientRenderingCanvas.getHeight());
         this.gradientTransformMatrix.postRotate(this.gradientRotation);
         this.gradientPaint.getShader().setLocalMatrix(this.gradientTransformMatrix);
         this.gradientRenderingCanvas.drawRect(0.0F, 0.0F, this.gradientTexture.getWidth(), this.gradientTexture.getHeight(), this.gradientPaint);
         if (this.resultCanvas != null) {
            // Keep the gradient only where the content is drawn
            this.maskPaint.setXfermode(this.dstInXfermode);
            // Copying the fresh gradient first gives DST_IN a destination to cut down to the
            // content's alpha.
            this.resultCanvas.drawBitmap(this.gradientTexture, 0.0F, 0.0F, null);
            this.resultCanvas.drawBitmap(this.contentBitmap, 0.0F, 0.0F, this.maskPaint);
            this.maskPaint.setXfermode(null);
         }
      }

   }

   @Override
   public final void draw(@NonNull Canvas canvas) {
      Rect bounds = this.getBounds();
      int width = bounds.width();
      int height = bounds.height();
      // Zero or negative bounds draw nothing and leave the bitmaps as they are.
      if (width > 0 && height > 0) {
         Bitmap texture = this.gradientTexture;
         // A null texture counts as 0x0, so the first draw with a positive size always takes the
         // rebuild path.
         boolean sameSize = width == (texture == null ? 0 : texture.getWidth())
               && height == (texture == null ? 0 : texture.getHeight());

         if (!sameSize) {
            this.gradientTexture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.gradientRenderingCanvas = new Canvas(this.gradientTexture);
            // The gradient length is the texture diagonal truncated to an integer, e.g. 300x400
            // gives 500, so one colour run spans the whole box before mirroring.
            float diagonal = (int) Math.sqrt(this.gradientTexture.getWidth() * this.gradientTexture.getWidth() + this.gradientTexture.getHeight() * this.gradientTexture.getHeight());
            LinearGradient gradient = new LinearGradient(0.0F, 0.0F, diagonal, 0.0F, this.gradientColors, null, Shader.TileMode.MIRROR);
            this.gradientPaint = new Paint(0);
            this.gradientPaint.setShader(gradient);
            Drawable contentDrawable = this.content;
            if (contentDrawable != null) {
               // Content is rasterized only here, so changes to it show only after the bounds size
               // changes.
               this.contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
               contentDrawable.setBounds(0, 0, width, height);
               Bitmap bitmap = this.contentBitmap;
               Canvas contentCanvas = new Canvas(bitmap);
               contentDrawable.setBounds(0, 0, width, height);
               contentDrawable.draw(contentCanvas);
               this.resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
               bitmap = this.resultBitmap;
               this.resultCanvas = new Canvas(bitmap);
            }

            // Fills the new bitmaps at once; without this they would stay blank until the next
            // animator tick.
            this.updateFrame();
         }

         Bitmap output;
         // Without content there is no result bitmap, so the bare gradient is shown.
         if (this.resultBitmap == null) {
            output = this.gradientTexture;
         } else {
            output = this.resultBitmap;
         }

         canvas.drawBitmap(output, 0.0F, 0.0F, this.drawPaint);
      }

   }

   @Override
   public final int getOpacity() {
      // Masked to the content's alpha and drawn at the set alpha, so parts stay see-through.
      return PixelFormat.TRANSLUCENT;
   }

   @Override
   public final void setAlpha(int alpha) {
      // Alpha and colour filter act only on the final blit, so they apply to the composited
      // shimmer as a whole.
      this.drawPaint.setAlpha(alpha);
   }

   @Override
   public final void setColorFilter(ColorFilter filter) {
      this.drawPaint.setColorFilter(filter);
   }

   /**
    * Asks the view showing the shimmer to redraw.
    */
   public interface Callback {
      void invalidate();
   }
}
