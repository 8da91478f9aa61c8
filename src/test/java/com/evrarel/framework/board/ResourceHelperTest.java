/*
 * Checks the look-ups of the shared ResourceHelper.instance against the application's own
 * Resources, which hold both the board's resources and the test app's. Each look-up is made either
 * by resource id, with empty name and package, or by id -1 with a name and package. Missing names
 * must give null, 0 or false instead of throwing. The background choice depends on the
 * configuration qualifier, and the skin flags are read per package: the app's own, an empty name,
 * an unknown one, and an installed skin package. Image results are judged by their centre pixel
 * through center.
 */
package com.evrarel.framework.board;

import static com.evrarel.framework.board.PatternViewTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/** ResourceHelper's look-ups in the app's resources: the board's own and the test app's (src/test/res). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceHelperTest {
    /**
     * Expected centre colours of the bg, bg_0 and decor images in the test app's resources.
     */
    static final int BG = 0xFF3949AB, BG_0 = 0xFF6D4C41, DECOR = 0xFFFDD835;

    final Context app = RuntimeEnvironment.getApplication();
    final Resources res = app.getResources();
    final String pkg = app.getPackageName();
    final ResourceHelper helper = ResourceHelper.instance;

    @Test
    public void looksUpByIdOrByName() {
        // Found by id, with name and package left empty.
        assertEquals(0xFF1E88E5, helper.getColorResource(res, R.color.board_line_normal, "", ""));
        // Found by name in the given package, with id -1.
        assertEquals(0xFFE53935, helper.getColorResource(res, -1, "board_line_selected", pkg));
        assertEquals(128, helper.getIntegerResource(res, -1, "board_line_alpha", pkg));
        assertTrue(helper.getBooleanResource(res, -1, "style_particle_skin", pkg));
        assertColor(PatternViewTest.GREY, center(helper.loadBitmap(res, R.drawable.board_cell_plain, "", "")));
        assertColor(PatternViewTest.DOWN, center(helper.loadBitmap(res, -1, "board_cell_down", pkg)));
        assertColor(PatternViewTest.DOWN_MODE_1, center(helper.getDrawableResource(res, R.drawable.board_cell_down_alt, "", "")));
    }

    @Test
    public void failedLookUpsGiveNullZeroOrFalse() {
        // Every failed look-up returns a default instead of throwing.
        assertNull(helper.loadBitmap(res, -1, "missing", pkg));
        assertNull(helper.getDrawableResource(res, -1, "missing", pkg));
        assertEquals(0, helper.getColorResource(res, -1, "missing", pkg));
        assertEquals(0, helper.getIntegerResource(res, -1, "missing", pkg));
        assertFalse(helper.getBooleanResource(res, -1, "missing", pkg));
    }

    @Test
    public void backgroundFallsBackToBg0AndDecorIsFound() {
        // Without the night qualifier the background comes from bg_0; with it, the next test
        // expects bg.
        assertColor(BG_0, center(helper.getBackgroundDrawable(app)));
        assertColor(DECOR, center(helper.getDecorDrawable(app)));
    }

    @Test
    @Config(qualifiers = "+night")
    public void backgroundPrefersBg() {
        assertColor(BG, center(helper.getBackgroundDrawable(app)));
    }

    @Test
    public void skinFlagsAreReadForAPackage() {
        // The test app sets the particle flag and not the live one, and an empty package name
        // reads as neither.
        assertFalse(helper.isLiveSkinEnabled(app, pkg));
        assertTrue(helper.isParticleSkinEnabled(app, pkg));
        assertFalse(helper.isLiveSkinEnabled(app, ""));
        assertFalse(helper.isParticleSkinEnabled(app, ""));
        assertFalse(helper.isParticleSkinEnabled(app, "com.example.none"));
        // For an unknown package the helper uses the app's own Resources.
        assertSame(res, helper.getPackageResources(app, "com.example.none"));

        // A separately installed skin package: its resources know its flags under its own name.
        PackageInfo skin = new PackageInfo();
        skin.packageName = "com.example.skin";
        shadowOf(app.getPackageManager()).installPackage(skin);
        // Robolectric gives the installed package these Resources; they answer look-ups under the
        // skin's name with the app's package, so the test app's flags count as the skin's own.
        ShadowPackageManager.resources.put(skin.packageName, new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkgName) {
                return super.getIdentifier(name, type, skin.packageName.equals(pkgName) ? pkg : pkgName);
            }
        });
        // Read from the skin's Resources under its own name, through the redirect above.
        assertTrue(helper.isParticleSkinEnabled(app, skin.packageName));
    }

    static int center(Drawable drawable) {
        // Only a BitmapDrawable works here; any other Drawable makes the cast throw.
        return center(((BitmapDrawable) drawable).getBitmap());
    }

    static int center(Bitmap bitmap) {
        // Integer halves, so a 48 by 48 bitmap reads pixel (24, 24).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
