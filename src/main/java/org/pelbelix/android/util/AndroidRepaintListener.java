package org.pelbelix.android.util;

import org.pelbelix.app.ui.DisplayRepaintListener;

/**
 * Repaint listener that is also told when the application pauses or resumes.
 */
public interface AndroidRepaintListener extends DisplayRepaintListener
{
    /**
     * Called when application is to be paused
     */
    void onPause();

    /**
     * Called when application is to be resumed
     */
    void onResume();
}
