/*
 * Robolectric test that builds ProgressActivity, inflates its view with no parent and no saved
 * state, and checks that the determinate circle progress is shown and reaches 100 percent.
 */
package mobi.garlavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import mobi.garlavel.view.DeterminateCircleProgress;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    @Test
    public void createViewShowsTheCircleAndRunsItToFull() {
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class).create().get();
        View view = activity.createView(LayoutInflater.from(activity), null, null);
        DeterminateCircleProgress progress = view.findViewById(com.solrezo.wallpapers.R.id.gif_determinate_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Moves the paused main looper's clock on by ten seconds, so every task posted with a
        // delay up to then runs before the percent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(100, progress.getPercent());    // full, and no step after that
    }
}
