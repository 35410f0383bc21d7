/*
 * Draws text centered in its bounds, styled from the theme's textAppearance. The constructor reads
 * size, typeface, style and color from that appearance into the TextPaint and calls updateLayout
 * whenever a change affects measurement. updateLayout rebuilds the StaticLayout at the text's
 * desired width and sets textBounds, which back the intrinsic size. draw centers the layout, and
 * onStateChange recolors the paint from textColor.
 */
package tutorial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.NonNull;

public final class TextDrawable extends Drawable {
   /**
    * Resolved against the theme to find the textAppearance style resource.
    */
   public static final int[] TEXT_APPEARANCE_ATTRS = new int[]{android.R.attr.textAppearance};
   /**
    * Positions in this array are the indices 0 to 3 that the constructor's loop dispatches on.
    */
   public static final int[] TEXT_STYLE_ATTRS = new int[]{android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor};
   public Layout.Alignment alignment;
   /**
    * Built only by updateLayout; draw reads its size and draws it.
    */
   public StaticLayout layout;
   public final Resources resources;
   public final TextPaint paint;
   /**
    * Holds the layout's size after updateLayout, but onBoundsChange overwrites it with the bounds,
    * which then become the intrinsic size.
    */
   public final Rect textBounds;
   public CharSequence text;
   public ColorStateList textColor;

   public TextDrawable(Context context) {
      this.alignment = Layout.Alignment.ALIGN_NORMAL;
      this.text = "";
      this.resources = context.getResources();
      this.textBounds = new Rect();
      this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      this.paint.density = this.resources.getDisplayMetrics().density;
      this.paint.setDither(true);
      TypedArray themeAttrs = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
      // Yields -1 when the theme sets no textAppearance; the defaults below are then kept: 15 px,
      // black, default typeface and no style.
      int appearanceId = themeAttrs.getResourceId(0, -1);
      themeAttrs.recycle();
      TypedArray appearance;
      if (appearanceId != -1) {
         appearance = context.obtainStyledAttributes(appearanceId, TEXT_STYLE_ATTRS);
      } else {
         appearance = null;
      }

      int textSize = 15;
      ColorStateList colors = null;
      int typefaceIndex = -1;
      int styleIndex = -1;
      if (appearance != null) {
         // getIndex gives the position in TEXT_STYLE_ATTRS, so 0 is size, 1 typeface, 2 style and
         // 3 color; only attributes the style defines are visited.
         for (int i = 0; i < appearance.getIndexCount(); i++) {
            int attr = appearance.getIndex(i);
            if (attr != 0) {
               if (attr != 1) {
                  if (attr != 2) {
                     if (attr == 3) {
                        colors = appearance.getColorStateList(attr);
                     }
                  } else {
                     styleIndex = appearance.getInt(attr, styleIndex);
                  }
               } else {
                  typefaceIndex = appearance.getInt(attr, typefaceIndex);
               }
            } else {
               textSize = appearance.getDimensionPixelSize(attr, textSize);
            }
         }

         appearance.recycle();
      }

      // The color follows the current drawable state and is black when the appearance defines
      // none.
      this.textColor = colors == null ? ColorStateList.valueOf(Color.BLACK) : colors;
      int color = this.textColor.getColorForState(this.getState(), -1);
      if (this.paint.getColor() != color) {
         this.paint.setColor(color);
      }

      float size = textSize;
      // Only a changed size needs a new layout, since it alters the measured width.
      if (size != this.paint.getTextSize()) {
         this.paint.setTextSize(size);
         this.updateLayout();
      }

      Typeface typeface;
      // Typeface codes 1, 2 and 3 select sans serif, serif and monospace; any other value leaves
      // the default typeface.
      if (typefaceIndex != 1) {
         if (typefaceIndex != 2) {
            if (typefaceIndex != 3) {
               typeface = null;
            } else {
               typeface = Typeface.MONOSPACE;
            }
         } else {
            typeface = Typeface.SERIF;
         }
      } else {
         typeface = Typeface.SANS_SERIF;
      }

      TextPaint textPaint = this.paint;
      // styleIndex is a bit set where 1 means bold and 2 means italic.
      if (styleIndex > 0) {
         Typeface styled;
         if (typeface == null) {
            styled = Typeface.defaultFromStyle(styleIndex);
         } else {
            styled = Typeface.create(typeface, styleIndex);
         }

         if (textPaint.getTypeface() != styled) {
            textPaint.setTypeface(styled);
            this.updateLayout();
         }

         int typefaceStyle;
         if (styled != null) {
            typefaceStyle = styled.getStyle();
         } else {
            typefaceStyle = 0;
         }

         // Fake the styles the typeface itself does not provide
         int missingStyle = ~typefaceStyle & styleIndex;
         // For example, requesting 3 on a typeface that provides only bold leaves 2 missing, so
         // there is no fake bold but a -0.25 skew for italic.
         textPaint.setFakeBoldText((missingStyle & 1) != 0);
         float skew;
         if ((missingStyle & 2) != 0) {
            skew = -0.25F;
         } else {
            skew = 0.0F;
         }

         textPaint.setTextSkewX(skew);
      } else {
         // With no style, fake bold and skew are reset and the plain typeface is applied.
         textPaint.setFakeBoldText(false);
         textPaint.setTextSkewX(0.0F);
         if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            this.updateLayout();
         }
      }

   }

   public final void updateLayout() {
      // Laying out at the rounded-up desired width keeps lines from wrapping, e.g. 42.3 px becomes
      // 43; line spacing multiplier 1, no extra spacing or padding.
      int width = (int) Math.ceil(Layout.getDesiredWidth(this.text, this.paint));
      this.layout = new StaticLayout(this.text, this.paint, width, this.alignment, 1.0F, 0.0F, false);
      width = this.layout.getWidth();
      int height = this.layout.getHeight();
      this.textBounds.set(0, 0, width, height);
      // Requests a redraw because the text's size may have changed.
      this.invalidateSelf();
   }

   @Override
   public final void draw(@NonNull Canvas canvas) {
      Rect bounds = this.getBounds();
      int saveCount = canvas.save();
      canvas.translate(bounds.left, bounds.top);
      // Integer halves of the spare space center the layout: bounds 100 wide and a layout 43 wide
      // give an offset of 28, and a wider layout gives a negative offset so it overflows on both
      // sides.
      canvas.translate((bounds.right - bounds.left - this.layout.getWidth()) / 2, (bounds.bottom - bounds.top - this.layout.getHeight()) / 2);
      this.layout.draw(canvas);
      canvas.restoreToCount(saveCount);
   }

   @Override
   public final int getIntrinsicHeight() {
      Rect bounds = this.textBounds;
      int height;
      // An empty textBounds reports -1, meaning no intrinsic height.
      if (bounds.isEmpty()) {
         height = -1;
      } else {
         height = bounds.bottom - bounds.top;
      }

      return height;
   }

   @Override
   public final int getIntrinsicWidth() {
      Rect bounds = this.textBounds;
      int width;
      if (bounds.isEmpty()) {
         width = -1;
      } else {
         width = bounds.right - bounds.left;
      }

      return width;
   }

   @Override
   public final int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   @Override
   public final boolean isStateful() {
      return this.textColor.isStateful();
   }

   @Override
   public final void onBoundsChange(Rect bounds) {
      this.textBounds.set(bounds);
   }

   @Override
   public final boolean onStateChange(int[] state) {
      // Returning true only when the color actually changes tells the Drawable framework that a
      // redraw is needed.
      int color = this.textColor.getColorForState(state, -1);
      if (this.paint.getColor() != color) {
         this.paint.setColor(color);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void setAlpha(int alpha) {
      // Alpha lives in the paint's color, so a later color set by onStateChange replaces it.
      if (this.paint.getAlpha() != alpha) {
         this.paint.setAlpha(alpha);
      }

   }

   @Override
   public final void setColorFilter(ColorFilter filter) {
      if (this.paint.getColorFilter() != filter) {
         this.paint.setColorFilter(filter);
      }

   }
}
