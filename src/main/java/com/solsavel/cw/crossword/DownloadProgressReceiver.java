package com.solsavel.cw.crossword;

import android.content.BroadcastReceiver;

/**
 * Receives the download progress broadcasts of PackStatusLoader; MainActivity subclasses it.
 */
public abstract class DownloadProgressReceiver extends BroadcastReceiver {
}
