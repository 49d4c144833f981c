/*
 * Inflates a circular progress layout, keeps its progress view, shows it at once and hands this
 * activity and a Handler to a ProgressTask.
 */
package mobi.garlavel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrezo.wallpapers.R;

import mobi.garlavel.view.DeterminateCircleProgress;

public class ProgressActivity extends Activity {
    DeterminateCircleProgress progress ;

    public View createView(LayoutInflater inflater, ViewGroup root, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.progress_layout, root, false);
        progress = (DeterminateCircleProgress) view.findViewById(R.id.gif_determinate_progress);
        // The progress field must be assigned first, since showProgress dereferences it.
        showProgress();
        return view ;
    }

    private void showProgress() {
         progress.setVisibility(View.VISIBLE);

         // The no-argument Handler binds to the calling thread's Looper, so the posted
         // ProgressTask runs on that thread.
         Handler handler = new Handler();
         handler.post(new ProgressTask(this, handler));
     }

}
