package screens;

import androidx.fragment.app.Fragment;

import com.tippingcanoe.promodescuentos.R;

/** A screen that shows one fragment in its content container. */
public abstract class BaseActivity extends base.BaseActivity {
    protected Fragment contentFragment;

    public BaseActivity() {
        // Every subclass gets the activity_content layout; none passes its own.
        super(R.layout.activity_content);
    }
}
