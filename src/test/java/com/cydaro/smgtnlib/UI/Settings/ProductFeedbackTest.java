/*
 * Checks that the feedback screen shows its title and that the back button finishes it, with no
 * server involved.
 */
package com.cydaro.smgtnlib.UI.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cydaro.smgtnlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProductFeedbackTest {

    @Test
    public void showsTitleAndBackFinishes() {
        ActivityController<ProductFeedback> controller = Robolectric.buildActivity(ProductFeedback.class).setup();
        ProductFeedback activity = controller.get();
        assertEquals("Give feedback", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        activity.findViewById(R.id.title_btn_back).performClick();
        // isFinishing is true once finish() was called, even though the activity is not yet
        // destroyed.
        assertTrue(activity.isFinishing());
    }
}
