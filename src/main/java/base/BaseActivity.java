package base;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: shows the layout that the screen names.
 */
public abstract class BaseActivity extends AppCompatActivity {

	@LayoutRes public int getLayoutResId() {
		return 0;
	}

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getLayoutResId() != 0) {
			setContentView(getLayoutResId());
		}
	}
}
