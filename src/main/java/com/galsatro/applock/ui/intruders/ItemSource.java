/*
 * Declares no members; it serves only as a marker type.
 */
package com.galsatro.applock.ui.intruders;

public interface ItemSource
{
}
