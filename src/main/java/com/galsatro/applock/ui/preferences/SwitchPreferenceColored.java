/*
 * A settings switch whose title and summary colors can be set from XML through the titleColor and
 * summaryColor attributes; each is applied when the view is bound.
 */
package com.galsatro.applock.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.galsatro.applock.R;

public class SwitchPreferenceColored extends SwitchPreferenceCompat {
  public int titleColor = 0;
  /**
   * For both colors, zero stands for no color given, so the theme's color stays.
   */
  public int summaryColor = 0;

  public SwitchPreferenceColored(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchPreferenceColored);
    titleColor = attributes.getColor(R.styleable.SwitchPreferenceColored_titleColor, 0);
    summaryColor = attributes.getColor(R.styleable.SwitchPreferenceColored_summaryColor, 0);
    attributes.recycle();
  }

  @Override
  public final void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    if (titleColor != 0)
    {
      TextView title = (TextView)holder.findViewById(android.R.id.title);
      title.setTextColor(titleColor);
    }
    // Title and summary are checked apart, so either can be colored alone.
    if (summaryColor != 0)
    {
      TextView summary = (TextView)holder.findViewById(android.R.id.summary);
      summary.setTextColor(summaryColor);
    }
  }
}
