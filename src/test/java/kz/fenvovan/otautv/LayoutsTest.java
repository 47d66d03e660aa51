/*
 * Inflates every layout listed in R.layout, each in a newly set-up HelpActivity, and fails with
 * the layout's name if inflate returns null; an exception from inflation fails the test too.
 */
package kz.fenvovan.otautv;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: every layout inflates (in a FragmentActivity, a new one each, as layouts declare fragments). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		for (Field layout : R.layout.class.getFields()) {
			HelpActivity host = Robolectric.buildActivity(HelpActivity.class).setup().get();
			LayoutInflater inflater = host.getLayoutInflater();
			FrameLayout parent = new FrameLayout(host);
			// getInt(null) reads the static resource id, and the parent with attachToRoot false
			// gives layout params without adding the view.
			assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), parent, false));
		}
	}
}
