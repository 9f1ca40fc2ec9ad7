/*
 * Checks that DashedLine rebuilds its path after a resize: after drawing at width 200 and then at
 * 80, the path's bounds must be 80 wide, not 200.
 */
package com.obsalio.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.obsalio.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashedLineTest {

	@Test
	public void aRedrawAfterAResizeDrawsTheNewLineOnly() {
		R.init(RuntimeEnvironment.getApplication());
		DashedLine line = new DashedLine(RuntimeEnvironment.getApplication());
		final RectF drawn = new RectF();
		// The canvas keeps only the bounds of the last path drawn, so a path still holding the
		// first line would measure 200.
		Canvas canvas = new Canvas() {
			@Override
			public void drawPath(Path path, Paint paint) {
				path.computeBounds(drawn, true);
			}
		};
		line.layout(0, 0, 200, 10);
		line.draw(canvas);
		line.layout(0, 0, 80, 10);
		line.draw(canvas);
		assertEquals(80f, drawn.width(), 0.01f);
	}
}
