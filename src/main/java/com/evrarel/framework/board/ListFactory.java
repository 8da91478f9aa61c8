package com.evrarel.framework.board;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Supplies a fresh empty bitmap list for the lazy bitmapList field in PatternDrawer.
 */
final class ListFactory extends Q.e_2 implements P.a_2<ArrayList<Bitmap>> {

    public static final ListFactory Instance;

    static {
        Instance = new ListFactory();
    }

    @Override
    public final ArrayList<Bitmap> a() {
        return new ArrayList<>();
    }

    ListFactory() {
        super(0);
    }
}
