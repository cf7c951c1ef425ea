/*
 * Runs under Robolectric against the application's own Resources and checks that every generated R
 * constant resolves to a packaged resource with a matching type and name. It then loads each kind
 * of resource in turn: animations, colors, dimensions, strings, drawables, layouts, the provider
 * paths XML and two themes. The helpers ids and startX turn reflection and animation state into
 * plain values that the tests assert on. The tests share only the context and res fields, so they
 * can run in any order.
 */
package com.mintegral.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * Reads every public static int field of an R inner class by reflection; getInt(null) works
     * because the fields are static, and a class with no fields yields an empty array.
     */
    private static int[] ids(Class<?> type) throws IllegalAccessException {
        Field[] fields = type.getFields();
        int[] ids = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            ids[i] = fields[i].getInt(null);
        }
        return ids;
    }

    @Test
    public void everyConstantNamesAPackagedResourceOfItsTypeAndName() throws Exception {
        int count = 0;
        // getClasses returns the public nested classes such as anim, color and layout, so each
        // simple name becomes the type segment of the expected "package:type/name" string.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals("com.mintegral.msdk:" + type.getSimpleName() + "/" + field.getName(),
                        res.getResourceName(id));
                count++;
            }
        }
        // Checking the total makes the test fail if constants are added or dropped.
        assertEquals(235, count);
    }

    @Test
    public void animationsBringTheRewardActivityInOverAStillOne() throws Exception {
        Animation open = AnimationUtils.loadAnimation(context, R.anim.mintegral_reward_activity_open);
        Animation stay = AnimationUtils.loadAnimation(context, R.anim.mintegral_reward_activity_stay);
        assertEquals(100f, startX(open), 0f);
        assertEquals(0f, startX(stay), 0f);
        assertTrue(open.getDuration() > 0);
        // Equal durations make the opening and the staying animations finish together.
        assertEquals(open.getDuration(), stay.getDuration());
    }

    private static float startX(Animation animation) {
        Transformation transformation = new Transformation();
        // A width and parent width of 100 let a relative start offset resolve to absolute pixels.
        animation.initialize(100, 100, 100, 100);
        // Sampling at time zero gives the starting transform before any interpolation moves it.
        animation.getTransformation(0, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void valuesLoad() throws Exception {
        for (int id : ids(R.color.class)) {
            res.getColor(id, null);
        }
        assertEquals(0x99000000, res.getColor(R.color.mintegral_reward_six_black_transparent, null));
        for (int id : ids(R.dimen.class)) {
            // Every dimension must be positive, so a zero-size dimen fails here.
            assertTrue(res.getDimension(id) > 0);
        }
        TypedValue value = new TypedValue();
        res.getValue(R.dimen.mintegral_video_common_alertview_title_size, value, true);
        assertEquals(TypedValue.COMPLEX_UNIT_SP, value.getComplexUnit());
        for (int id : ids(R.string.class)) {
            assertTrue(res.getString(id).length() > 0);
        }
        for (int id : ids(R.drawable.class)) {
            assertNotNull(res.getDrawable(id, null));
        }
    }

    @Test
    public void layoutsInflate() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int id : ids(R.layout.class)) {
            assertNotNull(inflater.inflate(id, null));
        }
    }

    @Test
    public void providerPathsAreAPathsFile() throws Exception {
        XmlResourceParser parser = res.getXml(R.xml.mtg_provider_paths);
        int event;
        // Skips the prolog, whitespace and other events until it reaches the first element or the
        // end of the document.
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
        assertEquals("paths", parser.getName());
    }

    @Test
    public void themesGiveTheirWindows() {
        assertTrue(themed(R.style.mintegral_reward_theme, android.R.attr.windowFullscreen));
        assertTrue(themed(R.style.mintegral_transparent_theme, android.R.attr.windowIsTranslucent));
    }

    private boolean themed(int theme, int attr) {
        Resources.Theme t = res.newTheme();
        t.applyStyle(theme, true);
        // Requesting a single attribute puts its value at index 0; recycling in finally returns
        // the array on every exit.
        TypedArray a = t.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }
}
