/*
 * Looks up resources either by id or by name and type in a package, and its getters return null,
 * false or 0 instead of throwing when a lookup or decode fails. An id of -1 means "resolve by
 * name" through Resources.getIdentifier. Each WithDefaults static reads bits 2, 4 and 8 of a mask
 * to decide whether to replace the id with -1 and the name or package with an empty string. The
 * skin flags read a boolean from the named package's resources and fall back to the context's own
 * resources when that package cannot be loaded.
 */
package com.evrarel.framework.board;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public final class ResourceHelper
{
    public static final ResourceHelper instance = new ResourceHelper();

    public static Bitmap loadBitmapWithDefaults(ResourceHelper rh, Resources res, int resId, String name, String pkg, int mask, Object marker) {
        // For example, mask 2 ignores resId and resolves by name, while mask 6 also replaces the
        // name with an empty string.
        return rh.loadBitmap(res, (mask & 2) != 0 ? -1 : resId, (mask & 4) != 0 ? "" : name, (mask & 8) != 0 ? "" : pkg);
    }

    public static boolean getBooleanResourceWithDefaults(ResourceHelper rh, Resources res, int resId, String name, String pkg, int mask, Object marker) {
        return rh.getBooleanResource(res, (mask & 2) != 0 ? -1 : resId, (mask & 4) != 0 ? "" : name, (mask & 8) != 0 ? "" : pkg);
    }

    public static int getColorResourceWithDefaults(ResourceHelper rh, Resources res, int resId, String name, String pkg, int mask, Object marker) {
        return rh.getColorResource(res, (mask & 2) != 0 ? -1 : resId, (mask & 4) != 0 ? "" : name, (mask & 8) != 0 ? "" : pkg);
    }

    public static Drawable getDrawableResourceWithDefaults(ResourceHelper rh, Resources res, int resId, String name, String pkg, int mask, Object marker) {
        return rh.getDrawableResource(res, (mask & 2) != 0 ? -1 : resId, (mask & 4) != 0 ? "" : name, (mask & 8) != 0 ? "" : pkg);
    }

    public static int getIntegerResourceWithDefaults(ResourceHelper rh, Resources res, int resId, String name, String pkg, int mask, Object marker) {
        return rh.getIntegerResource(res, (mask & 2) != 0 ? -1 : resId, (mask & 4) != 0 ? "" : name, (mask & 8) != 0 ? "" : pkg);
    }

    public static boolean isLiveSkinEnabledWithDefaults(ResourceHelper rh, Context ctx, String pkg, int mask, Object marker) {
        // Bit 2 of mask substitutes the context's own package name for pkg.
        if ((mask & 2) != 0) {
            pkg = ctx.getPackageName();
        }

        return rh.isLiveSkinEnabled(ctx, pkg);
    }

    public static boolean isParticleSkinEnabledWithDefaults(ResourceHelper rh, Context ctx, String pkg, int mask, Object marker) {
        if ((mask & 2) != 0) {
            pkg = ctx.getPackageName();
        }

        return rh.isParticleSkinEnabled(ctx, pkg);
    }

    public final Drawable getDecorDrawable(Context ctx) {
        Resources res = ctx.getResources();
        String pkg = ctx.getPackageName();
        // Mask 2 turns the 0 id into -1, so the drawable is resolved by the name
        // num_background_decor in the app's package; a missing one yields null.
        return getDrawableResourceWithDefaults(this, res, 0, "num_background_decor", pkg, 2, null);
    }

    public final Drawable getBackgroundDrawable(Context ctx) {
        Resources res = ctx.getResources();
        String pkg = ctx.getPackageName();
        Drawable drawable = getDrawableResourceWithDefaults(this, res, 0, "bg", pkg, 2, null);

        // Falls back to the drawable named bg_0 when bg is missing or fails to load, and that
        // fallback may itself be null.
        return drawable != null ? drawable : this.getDefaultBackgroundDrawable(ctx);
    }

    public final Drawable getDefaultBackgroundDrawable(Context ctx) {
        Resources res = ctx.getResources();
        String pkg = ctx.getPackageName();
        return getDrawableResourceWithDefaults(this, res, 0, "bg_0", pkg, 2, null);
    }

    public final Bitmap loadBitmap(Resources res, int resId, String name, String pkg) {
        // -1 means resolve by name. An id of 0 from a failed lookup skips decoding and returns
        // null.
        if(resId == -1) {
            resId = this.getDrawableId(res, name, pkg);
        }

        Bitmap bitmap = null;
        if (resId != 0) {
            try {
                // Decoding errors are swallowed, and decodeResource itself returns null for data
                // it cannot decode.
                bitmap = BitmapFactory.decodeResource(res, resId);
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    public final int getBoolId(Resources res, String name, String pkg) {
        // getIdentifier returns 0 when no such resource exists.
        return res.getIdentifier(name, "bool", pkg);
    }

    public final boolean getBooleanResource(Resources res, int resId, String name, String pkg) {
        int id = resId == -1 ? this.getBoolId(res, name, pkg) : resId;

        boolean value = false;
        try {
            // An unknown id, including 0, throws NotFoundException, which is caught, so the result
            // is false.
            value = res.getBoolean(id);
        } catch (Exception e) {
        }
        return value;
    }

    public final int getColorResource(Resources res, int resId, String name, String pkg) {
        int id = resId == -1 ? getColorId(res, name, pkg) : resId;

        int color = 0;
        try {
            // A failed lookup gives 0, so callers cannot tell a missing colour from one stored as
            // 0.
            color = ResourcesCompat.getColor(res, id, null);
        } catch (Exception e) {
        }
        return color;
    }

    public final int getColorId(Resources res, String name, String pkg) {
        return res.getIdentifier(name, "color", pkg);
    }

    public final Drawable getDrawableResource(Resources res, int resId, String name, String pkg) {
        if(resId == -1) {
            resId = this.getDrawableId(res, name, pkg);
        }

        Drawable drawable = null;
        try {
            // Unlike loadBitmap, this passes an id of 0 through; the resulting exception is caught
            // and null is returned.
            drawable = ResourcesCompat.getDrawable(res, resId, null);
        } catch (Exception e) {
        }
        return drawable;
    }

    public final int getDrawableId(Resources res, String name, String pkg) {
        return res.getIdentifier(name, "drawable", pkg);
    }

    public final int getIntegerResource(Resources res, int resId, String name, String pkg) {
        int id = resId == -1 ? this.getIntegerId(res, name, pkg) : resId;

        int value = 0;
        try {
            // Missing or wrongly typed integers give 0.
            value = res.getInteger(id);
        } catch (Exception e) {
        }
        return value;
    }

    public final int getIntegerId(Resources res, String name, String pkg) {
        return res.getIdentifier(name, "integer", pkg);
    }

    public final Resources getPackageResources(Context ctx, String pkg) {
        Resources resources;
        try {
            // Loads another installed app's resources. Any failure, such as the package not being
            // installed, falls back to this context's resources.
            resources = ctx.getPackageManager().getResourcesForApplication(pkg);
        } catch (Throwable e) {
            resources = ctx.getResources();
        }

        return resources;
    }

    public final boolean isLiveSkinEnabled(Context ctx, String pkg) {
        // An empty pkg returns false straight away. Otherwise mask 2 resolves style_live_skin by
        // name within that package's resources.
        return pkg.length() == 0 ? false : getBooleanResourceWithDefaults(this, getPackageResources(ctx, pkg), 0, "style_live_skin", pkg, 2, null);
    }

    public final boolean isParticleSkinEnabled(Context ctx, String pkg) {
        if(pkg.length() != 0) {
            Resources res = this.getPackageResources(ctx, pkg);
            // Like isLiveSkinEnabled, the flag is looked up and read in the package named by pkg.
            int boolId = this.getBoolId(res, "style_particle_skin", pkg);

            try {
                // Any failure, including a missing flag whose id is 0, yields false.
                return res.getBoolean(boolId);
            } catch (Throwable e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The private constructor leaves the static instance as the only object.
     */
    private ResourceHelper() {
    }
}
