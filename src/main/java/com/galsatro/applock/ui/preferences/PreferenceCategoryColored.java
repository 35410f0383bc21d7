/*
 * A settings category whose title color can be set from XML through the titleColor attribute and
 * is applied each time the view is bound.
 */
package com.galsatro.applock.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.galsatro.applock.R;

public class PreferenceCategoryColored extends PreferenceCategory {
  /**
   * Zero means no color was given, so the theme's title color is kept.
   */
  public int titleColor = 0;

  public PreferenceCategoryColored(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceCategoryColored);
    titleColor = attributes.getColor(R.styleable.PreferenceCategoryColored_titleColor, 0);
    // Recycled at once, since the color is already copied into the field.
    attributes.recycle();
  }

  @Override
  public final void onBindViewHolder(PreferenceViewHolder holder)
  {
    super.onBindViewHolder(holder);
    if (titleColor != 0)
    {
      TextView title = (TextView) holder.findViewById(android.R.id.title);
      title.setTextColor(titleColor);
    }
  }
}
