/*
 * Checks ScrollBar's fast-scroll tab with a Scrollable that records each percent it is given into
 * at.
 */
package syronor.dmlc.object;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import syronor.dmlc.AppTestRunner;
import syronor.dmlc.Resource;

@RunWith(AppTestRunner.class)
public class ScrollBarTest {
	final List<Double> at = new ArrayList<Double>();
	final ScrollBar.Scrollable target = new ScrollBar.Scrollable() {
		@Override
		public void scroll(double percent) {
			at.add(percent);
		}
	};

	@Test
	public void theFastScrollTabRunsFromZeroAtTheTopToOneAtTheBottomOfItsBar() {
		// Resource is closed and rebuilt for the Robolectric application before the bar is made.
		Resource.close();
		Resource.getInstance(RuntimeEnvironment.getApplication());
		ScrollBar bar = new ScrollBar(800, 100, 0, 400, null, 100, target, true, 1000);
		// Each drag of 1000 overshoots the bar, so the tab clamps at an end. The test expects
		// +1000 to give 0.0 and -1000 to give 1.0.
		bar.tab.onScroll(0, 1000);
		bar.tab.onScroll(0, -1000);
		assertEquals(Arrays.asList(0.0, 1.0), at);
		assertEquals(500.0, bar.tab.y + bar.tab.height, 1e-9);
		assertEquals("the backing is 90 px taller than the bar", 490.0 / 48, bar.white.scaleValueY, 1e-9);
	}
}
