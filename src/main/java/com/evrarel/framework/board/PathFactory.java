/*
 * Supplies the empty ArrayList that PatternBoard lazily creates as its ordered path of selected
 * cells.
 */
package com.evrarel.framework.board;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PathFactory extends Lambda implements Function0 {
    public static final PathFactory INSTANCE = new PathFactory();

    @Override
    public final ArrayList invoke() {
        return new ArrayList<>();
    }

    PathFactory() {
        super(0);
    }
}
