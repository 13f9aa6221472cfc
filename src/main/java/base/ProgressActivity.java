package base;

import android.view.View;

import com.tippingcanoe.promodescuentos.R;

/** A screen (layout activity_progress: its content and a progress bar) that shows its progress while it works. */
public abstract class ProgressActivity extends BaseActivity {
    public ProgressActivity() {
        super(R.layout.activity_progress);
    }

    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the bar takes no space while no work runs.
        findViewById(R.id.progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
