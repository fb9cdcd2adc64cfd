package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * The game clock: counts the time played from a saved number of seconds and writes it into the
 * timer view once a second on the main thread while it runs. The timer of the last game created
 * is the one that updateVisibility shows or hides.
 */
public class GameTimer {

    private static GameTimer current = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView timerView;
    private long savedMillis;
    private long startedAt = 0;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        public void run() {
            updateText();
            GameTimer.this.handler.postDelayed(this, 1000L);
        }
    };

    public GameTimer(TextView timerView, long elapsedSeconds) {
        this.timerView = timerView;
        this.savedMillis = elapsedSeconds * 1000L;
        current = this;
        updateVisibility();
        updateText();
    }

    public static void updateVisibility() {
        GameTimer timer = current;
        if (timer == null)
            return;
        if (AppPreferences.getInstance(timer.timerView.getContext()).isShowTimer()) {
            timer.timerView.setVisibility(View.VISIBLE);
        } else {
            timer.timerView.setVisibility(View.INVISIBLE);
        }
    }

    public void resume() {
        if (this.running)
            return;
        this.running = true;
        this.startedAt = SystemClock.elapsedRealtime();
        this.handler.removeCallbacks(this.tick);
        this.handler.postDelayed(this.tick, 1000L);
        updateText();
    }

    public void pause() {
        if (!this.running)
            return;
        this.savedMillis += SystemClock.elapsedRealtime() - this.startedAt;
        this.running = false;
        this.handler.removeCallbacks(this.tick);
        updateText();
    }

    /**
     * Sets the clock back to 0; a running clock keeps running from there.
     */
    public void reset() {
        this.savedMillis = 0;
        this.startedAt = SystemClock.elapsedRealtime();
        updateText();
    }

    public long getElapsedSeconds() {
        long millis = this.savedMillis;
        if (this.running)
            millis += SystemClock.elapsedRealtime() - this.startedAt;
        return millis / 1000L;
    }

    /**
     * Minutes and seconds, "03:25"; hours are added in front when there are any, "1:03:25".
     */
    public String getFormattedTime() {
        long seconds = getElapsedSeconds();
        long hours = seconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void updateText() {
        this.timerView.setText(getFormattedTime());
    }
}
