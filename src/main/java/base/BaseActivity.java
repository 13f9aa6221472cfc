package base;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: shows the layout that the screen names.
 */
public abstract class BaseActivity extends AppCompatActivity {
	@LayoutRes private final int layoutResId;

	public BaseActivity() {
		// 0 means no layout, and the subclass sets its own content view.
		this(0);
	}

	public BaseActivity(@LayoutRes final int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@LayoutRes public int getLayoutResId() {
		return layoutResId;
	}

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The getter is used, not the field, so a subclass can override the layout the constructor
		// gave.
		if (getLayoutResId() != 0) {
			setContentView(getLayoutResId());
		}
	}

	/** A screen's fragment asks its host to act (such as 2: close). */
	public void onNavigationAction(final int action) {
	}

	public void showButtonBack() {
		// Without an action bar, such as with a theme that has none, this does nothing.
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void hideButtonBack() {
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
}
