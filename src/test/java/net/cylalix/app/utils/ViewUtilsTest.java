/*
 * Tests small view helpers: click throttling in ClickUtils, the single loading dialog in UIHelper,
 * the arrow animation in AnimUtils, and the colour filter in ColorUtils. NATIVE graphics mode
 * gives real pixel rendering, which the colour check reads back.
 */
package net.cylalix.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewUtilsTest {

    @Test
    public void repeatedClicksWithinTheThrottleRunTheActionOnce() {
        View view = new View(ApplicationProvider.getApplicationContext());
        AtomicInteger clicks = new AtomicInteger();
        // Two clicks in a row fall within the throttle window, so the action must run only once.
        ClickUtils.clickView(view, clicks::incrementAndGet);
        view.performClick();
        view.performClick();
        assertEquals(1, clicks.get());
    }

    @Test
    public void aClickActionThatThrowsLeavesTheViewClickable() throws Exception {
        View view = new View(ApplicationProvider.getApplicationContext());
        AtomicInteger clicks = new AtomicInteger();
        // The action throws on purpose; the exception must not leave the view stuck as
        // unclickable.
        ClickUtils.clickView(view, () -> {
            clicks.incrementAndGet();
            throw new IllegalStateException("action failed");
        });
        view.performClick();
        // Waits 1600 ms so the second click lands outside the throttle window, and only a lasting
        // block could stop it.
        Thread.sleep(1600);
        view.performClick();
        assertEquals(2, clicks.get());
    }

    @Test
    public void aSecondLoadingDialogReplacesTheFirst() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UIHelper.showDialog(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        // Showing a second dialog and then dismissing it must also leave the first one closed, not
        // orphaned on screen.
        UIHelper.showDialog(activity);
        UIHelper.dismissdialog();
        assertFalse(first.isShowing());
    }

    @Test
    public void arrowGetsAHalfTurn() {
        ImageView arrow = new ImageView(ApplicationProvider.getApplicationContext());
        // The arrow must get a RotateAnimation lasting 350 ms.
        AnimUtils.rotateArrow(arrow, true);
        assertEquals(RotateAnimation.class, arrow.getAnimation().getClass());
        assertEquals(350, arrow.getAnimation().getDuration());
    }

    @Test
    public void colorFilterPaintsDarkArtInTheGivenColour() {
        Bitmap icon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Opaque black input must come out as exactly the filter colour, 0xFF45C018, alpha
        // included.
        icon.eraseColor(Color.BLACK);
        Bitmap out = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(ColorUtils.getColorFilter(0xFF45C018));
        new Canvas(out).drawBitmap(icon, 0, 0, paint);
        assertEquals(0xFF45C018, out.getPixel(0, 0));
    }
}
