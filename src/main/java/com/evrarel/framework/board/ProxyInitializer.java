/*
 * Adapts BaseBoardView.createProxy to a Kotlin Function0 so that lazy can build the board on first
 * access.
 */
package com.evrarel.framework.board;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ProxyInitializer extends Lambda implements Function0 {
    final BaseBoardView view;

    @Override
    public final PatternBoard invoke() {
        return this.view.createProxy();
    }

    ProxyInitializer(BaseBoardView view) {
        super(0);
        this.view = view;
    }
}
