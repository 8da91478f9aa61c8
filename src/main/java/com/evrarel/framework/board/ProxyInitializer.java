package com.evrarel.framework.board;

/**
 * Defers createProxy until the proxy is first requested, not in the view constructor.
 */
final class ProxyInitializer extends Q.e_2 implements P.a_2 {
    final BaseBoardView view;

    @Override
    public final PatternBoard a() {
        return this.view.createProxy();
    }

    ProxyInitializer(BaseBoardView view) {
        super(0);
        this.view = view;
    }
}
