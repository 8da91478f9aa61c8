/*
 * A stateless Kotlin zero-argument function with one shared instance; each call returns a new,
 * empty bitmap list, used to initialize a lazy list.
 */
package com.evrarel.framework.board;

import android.graphics.Bitmap;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ListFactory extends Lambda<ArrayList<Bitmap>> implements Function0<ArrayList<Bitmap>> {

    public static final ListFactory INSTANCE = new ListFactory();

    @Override
    public final ArrayList<Bitmap> invoke() {
        return new ArrayList<>();
    }

    ListFactory() {
        super(0);
    }
}
