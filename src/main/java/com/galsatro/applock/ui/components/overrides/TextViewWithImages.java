/*
 * Shows text in which each token written as [img src=name/] is drawn as the drawable of that name,
 * sized to the line height. Every setText call scans the text, looks each name up among the app's
 * drawables and covers the token with an ImageSpan; names with no matching drawable leave the
 * token as plain text.
 */
package com.galsatro.applock.ui.components.overrides;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewWithImages extends AppCompatTextView {
  public static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

  public TextViewWithImages(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final void setText(CharSequence text, TextView.BufferType type)
  {
    float lineHeight = getLineHeight();
    Context context = getContext();
    Spannable spannable = spannableFactory.newSpannable(text);

    // Only letters, digits and underscores are allowed in the name, which is captured as group 1.
    Pattern pattern = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
    Matcher matcher = pattern.matcher(spannable);
    while (matcher.find())
    {
      boolean exactMatch = true;
      // Image spans lying wholly inside the token are dropped; one reaching beyond it stops the
      // loop, and no new span is set for this token.
      for (ImageSpan existing : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
      {
        if ((spannable.getSpanStart(existing) < matcher.start()) || (spannable.getSpanEnd(existing) > matcher.end()))
        {
          exactMatch = false;
          break;
        }

        spannable.removeSpan(existing);
      }

      String resName = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
      int resource = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
      Drawable d = resource == 0 ? null : ResourcesCompat.getDrawable(context.getResources(), resource, null);
      if (d == null) {
        continue;
      }
      float width = d.getIntrinsicWidth();
      float height = d.getIntrinsicHeight();

      d.mutate();
      // Keeps the aspect ratio at line height: a 48 by 24 drawable with a line height of 20 gets
      // bounds 40 by 20.
      d.setBounds(0, 0, (int)((width / height) * lineHeight), (int)lineHeight);

      if (exactMatch)
        spannable.setSpan(new ImageSpan(d), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    super.setText(spannable, TextView.BufferType.SPANNABLE);
  }
}
