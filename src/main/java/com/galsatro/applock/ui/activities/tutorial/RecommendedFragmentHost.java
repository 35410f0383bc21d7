package com.galsatro.applock.ui.activities.tutorial;

import applist.RecommendedAdapter;

/**
 * The listener RecommendedAdapter is given: it leads back to the TutorialRecommended screen that
 * holds the pull-to-refresh view.
 */
public final class RecommendedFragmentHost implements RecommendedAdapter.RecommendedListener
{
    public final TutorialRecommended activity;

    public RecommendedFragmentHost(TutorialRecommended activity)
    {
        this.activity = activity;
    }

    public TutorialRecommended getActivity()
    {
        return activity;
    }
}
