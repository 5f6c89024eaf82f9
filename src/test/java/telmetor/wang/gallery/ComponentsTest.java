/*
 * Robolectric tests for three UI pieces: the crop rectangle's touch handling, FFDialog's layout
 * and dismissal, and the trimming in the album name dialog. The crop tests lay the view out at 400
 * by 400 pixels, so a drag of d pixels changes a crop edge by d / 400. The dialog tests read the
 * view tree by child index: title, message or content, then the button row.
 */
package telmetor.wang.gallery;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import telmetor.wang.gallery.ui.base.FFDialog;
import telmetor.wang.gallery.ui.components.CropAreaView;
import telmetor.wang.gallery.ui.dialog.AlbumNameDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * Sends one down, one move and one up event, then draws into a bitmap the view's own size, as
     * the test does once before its first read.
     */
    private static void drag(CropAreaView view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void cropAreaCornerAndMove() {
        CropAreaView view = new CropAreaView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // Before any touch the crop covers the whole view, as fractions 0 to 1.
        assertEquals(new RectF(0, 0, 1, 1), view.getCropArea());

        drag(view, 10, 10, 110, 60); // top-left corner inwards
        // The corner moves 100 px right and 50 px down, so left = 100 / 400 = 0.25 and top = 50 /
        // 400 = 0.125; right and bottom stay put.
        assertEquals(new RectF(0.25f, 0.125f, 1, 1), view.getCropArea());

        // The point (200, 200) lies inside the rectangle, which spans x 100 to 400, but away from
        // any corner, so the whole rectangle moves instead of an edge.
        drag(view, 200, 200, 150, 200); // the whole rect to the left
        // A move of -50 px is -0.125, so left goes from 0.25 to 0.125 and right from 1 to 0.875;
        // top and bottom stay, and the width stays 0.75.
        assertEquals(new RectF(0.125f, 0.125f, 0.875f, 1), view.getCropArea());
    }

    @Test
    public void ffDialogShowsTitleMessageAndButtons() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new FFDialog.Builder().setTitle("Rename").setMessage("Give a name")
                .setPositiveButton("OK", null).setNegativeButton("Cancel", null)
                .show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // The Builder's show(FragmentManager) is expected to add the dialog under the tag "all".
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("all");
        ViewGroup root = (ViewGroup) fragment.getView();
        assertEquals("Rename", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("Give a name", ((TextView) root.getChildAt(1)).getText().toString());
        ViewGroup buttons = (ViewGroup) root.getChildAt(2);
        // In the button row the positive button comes before the negative one.
        assertEquals("OK", ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals("Cancel", ((Button) buttons.getChildAt(1)).getText().toString());
        assertTrue(fragment.getDialog().isShowing());

        buttons.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null listener still dismisses the dialog, so the fragment is gone once the looper
        // idles.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("all"));
    }

    @Test
    public void ffDialogFromCreateShowsContentAndSavesWithAListener() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        TextView content = new TextView(controller.get());
        FFDialog dialog = new FFDialog.Builder().setTitle("Pick").setContent(content)
                .setPositiveButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).create();
        dialog.show(controller.get().getSupportFragmentManager(), "made");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) dialog.getView();
        assertEquals("Pick", ((TextView) root.getChildAt(0)).getText().toString());
        // Custom content is expected at child 2, the place the button row has in the first test.
        assertSame(content, root.getChildAt(2));

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // writeToParcel throws on any saved value that cannot be parcelled, so this fails if the
        // dialog saved its listener or content view in a form that cannot be parcelled.
        state.writeToParcel(parcel, 0); // as the system keeps it
        parcel.recycle();
    }

    @Test
    public void albumNameIsTrimmed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlbumNameDialog dialog = new AlbumNameDialog(activity);
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        ViewGroup content = shown.findViewById(R.id.content_container);
        ((EditText) content.getChildAt(0)).setText("  Trip 2019 ");
        // Leading and trailing spaces are cut, but the space inside the name stays.
        assertEquals("Trip 2019", dialog.getInputText());
    }
}
