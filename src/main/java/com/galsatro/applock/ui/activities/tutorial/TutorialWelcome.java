/*
 * First tutorial screen: it shows the welcome layout, and its action button moves to the next
 * tutorial step through Navigator.proceed, with no other state or checks.
 */
package com.galsatro.applock.ui.activities.tutorial;

import android.os.Bundle;
import android.view.View;

import com.galsatro.applock.R;

import app.base.BaseActivity;
import base.Navigator;

public class TutorialWelcome extends BaseActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_welcome);

        findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Navigator.proceed(TutorialWelcome.this);
            }
        });
    }
}
