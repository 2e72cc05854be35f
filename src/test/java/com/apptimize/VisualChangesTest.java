/*
 * Checks that visual changes served in a config are applied to the views of a resumed activity,
 * and restored when dropped or when the SDK stops. Each test builds TestActivity and pauses it,
 * serves a config made by segments() from change() entries, starts the SDK, then resumes the
 * activity so the started SDK sees the resume, and waits for the UI manager's node tree to fill.
 * change() addresses a view by its index path from the window's root plus a last element the test
 * chooses, so a wrong index or a non-matching property leaves the view as it was.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Visual changes served in a config reach the views of the resumed activity; all JSON keys of the SDK are "". */
@RunWith(RobolectricTestRunner.class)
public class VisualChangesTest {
    /**
     * Public and static so Robolectric can create it: a LinearLayout holding a TextView reading
     * Hello and an ImageView, kept in fields for the tests.
     */
    public static class TestActivity extends Activity {
        TextView text;
        ImageView image;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout layout = new LinearLayout(this);
            text = new TextView(this);
            text.setText("Hello");
            image = new ImageView(this);
            layout.addView(text);
            layout.addView(image);
            setContentView(layout);
        }
    }

    private final StubServer server;
    /**
     * Set by pausedActivity, which a test must call before start(), since start() resumes it.
     */
    private ActivityController<TestActivity> controller;

    public VisualChangesTest() throws Exception {
        server = new StubServer();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
        server.stop();
    }

    /** The activity is built and paused before the start, so that its resume reaches the started SDK. */
    private ExperimentUiManager start(JSONObject... changes) throws Exception {
        server.serve("/", 200, segments(changes).toString());
        Properties properties = new Properties();
        properties.setProperty("", server.url("/"));
        SdkTestSupport.start(new ApptimizeOptions(), properties);
        // Taken before the resume so the wait below can watch the manager's node tree, which fills
        // once the resumed activity is seen.
        ExperimentUiManager manager = Apptimize.controller.getStore().helper.manager;
        controller.resume();
        SdkTestSupport.await(() -> !manager.nodeTree.tree.isEmpty());
        return manager;
    }

    /** A config's (or an apply command's) segment list holding one segment with the changes. */
    private static JSONObject segments(JSONObject... changes) throws Exception {
        // One outer list holding a single segment object whose list holds the changes in the order
        // given.
        JSONArray list = new JSONArray();
        for (JSONObject change : changes) {
            list.put(change);
        }
        return new JSONObject().put("", new JSONArray().put(new JSONObject().put("", list)));
    }

    private TestActivity pausedActivity() {
        // Declared first, since the SDK's start reads the declared activities; setup() runs
        // create, start and resume, and pause() then leaves it waiting for start().
        SdkTestSupport.declareActivity(TestActivity.class);
        controller = Robolectric.buildActivity(TestActivity.class).setup().pause();
        return controller.get();
    }

    /** The view's path from the window's root: one element per level, the view's index under its parent. */
    private static JSONObject change(View view, JSONObject last) throws Exception {
        // Walks up from the view while its parent is a ViewGroup, putting each ancestor's index
        // under its parent at the front; the view's own level is skipped because last stands for
        // it, and the empty object put in front stands for the root.
        LinkedList<Object> path = new LinkedList<>();
        path.addFirst(last);
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            if (child != view) {
                path.addFirst(new JSONObject().put("", ((ViewGroup) child.getParent()).indexOfChild(child)));
            }
        }
        path.addFirst(new JSONObject());
        return new JSONObject().put("", new JSONArray(path));
    }

    private static JSONObject change(View view) throws Exception {
        // Ends the path with the view's own index under its parent: 0 for the text view and 1 for
        // the image view, in the order onCreate adds them.
        return change(view, new JSONObject().put("", ((ViewGroup) view.getParent()).indexOfChild(view)));
    }

    @Test
    public void changeIsSeenAndRestoredWhenDroppedOrWhenTheSdkStops() throws Exception {
        TestActivity activity = pausedActivity();
        int color = activity.text.getCurrentTextColor();
        int gravity = activity.text.getGravity();
        // The last element matches the text view by its current text, Hello; the change sets text,
        // colour, gravity and style.
        ExperimentUiManager manager = start(change(activity.text, new JSONObject().put("text", "Hello")).put("text", "Bye")
                .put("textColor", Color.BLUE).put("gravity", Gravity.BOTTOM).put("textStyle", Typeface.BOLD));

        SdkTestSupport.await(() -> "Bye".equals(activity.text.getText().toString()));
        assertEquals(Color.BLUE, activity.text.getCurrentTextColor());
        // The text view's gravity also carries horizontal bits, so only the vertical part is
        // compared.
        assertEquals(Gravity.BOTTOM, activity.text.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(Typeface.BOLD, activity.text.getTypeface().getStyle());

        // Applying a segment with only the text change drops the others; after the pause and
        // resume, style and colour must be back to the originals.
        manager.handleApply(segments(change(activity.text, new JSONObject().put("text", "Hello")).put("text", "Bye")));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Typeface.NORMAL, activity.text.getTypeface().getStyle());
        assertEquals(color, activity.text.getCurrentTextColor());

        // After the SDK stops, the next pause and resume must show the original text, colour and
        // gravity.
        SdkTestSupport.stop();
        controller.pause().resume();
        assertEquals("Hello", activity.text.getText().toString());
        assertEquals(color, activity.text.getCurrentTextColor());
        assertEquals(gravity, activity.text.getGravity());
    }

    @Test
    public void changeForAViewThatIsNotThereChangesNothing() throws Exception {
        TestActivity activity = pausedActivity();
        int color = activity.text.getCurrentTextColor();
        int gravity = activity.text.getGravity();
        // Only the first change matches: the second's last element asks for the text Other, and
        // the third's for index 5 under a layout with two children.
        start(change(activity.text).put("text", "Bye"),
                change(activity.text, new JSONObject().put("text", "Other")).put("textColor", Color.BLUE),
                change(activity.text, new JSONObject().put("", 5)).put("gravity", Gravity.BOTTOM));

        // Waiting for Bye shows the config was applied before the unmatched changes are checked.
        SdkTestSupport.await(() -> "Bye".equals(activity.text.getText().toString()));
        assertEquals(color, activity.text.getCurrentTextColor());
        assertEquals(gravity, activity.text.getGravity());
    }

    @Test
    public void drawableChangeShowsTheImageServedByTheServer() throws Exception {
        // A 7 by 5 PNG served at an absolute URL; the shown bitmap's size proves the background
        // came from that response.
        Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serve("/image.png", 200, png.toByteArray());
        TestActivity activity = pausedActivity();
        ExperimentUiManager manager = start(change(activity.image).put("background", server.url("/image.png")));

        SdkTestSupport.await(() -> activity.image.getBackground() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) activity.image.getBackground()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(5, shown.getHeight());

        // an image that nothing can load (a relative URI, no listener) still lets the waiting task run
        boolean[] done = {false};
        manager.bitmapLoader.load(LegacyConfigUpdate.segments(segments(change(activity.image).put("background", "image.png"))),
                new BaseTask() {
                    @Override
                    public void run() {
                        done[0] = true;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0]);
    }

    @Test
    public void hierarchyDescriptionNamesEachViewByItsProperties() throws Exception {
        TestActivity activity = pausedActivity();
        ExperimentUiManager manager = start(change(activity.text).put("text", "Bye"));
        SdkTestSupport.await(() -> "Bye".equals(activity.text.getText().toString()));

        // The text view's JSON description must carry its changed text, and the image view must
        // have a description too.
        ViewTreeRoot tree = manager.getActivityNode(activity);
        assertTrue(tree.findTarget(activity.text).toJson().toString().contains("Bye"));
        assertNotNull(tree.findTarget(activity.image).toJson());
    }

    @Test
    public void screenshotIsCompressedAndPostedToTheServer() throws Exception {
        TestActivity activity = pausedActivity();
        ExperimentUiManager manager = start(change(activity.text).put("text", "Bye"));
        manager.handleCapture(new JSONObject().put("", "session"));
        shadowOf(Looper.getMainLooper()).idle();
        String frame = null;
        // Reads requests 1, 2 and on in turn until one has a JSON body whose value is a string
        // starting with the checked prefix; assertNotNull ends the loop if a request does not
        // arrive in time.
        for (int n = 1; frame == null; n++) {
            StubServer.Request request = server.awaitRequest(n, 20000);
            assertNotNull(request);
            Object value = request.body.startsWith("{") ? new JSONObject(request.body).opt("") : null;
            frame = value instanceof String && ((String) value).startsWith("/9j/") ? (String) value : null;
        }
        // The frame is Base64 text; its decoded leading bytes are checked.
        byte[] jpeg = Base64.decode(frame, Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals((byte) 0xFF, jpeg[2]);
    }
}
