// Stand-in for Matisse (not served): the picker's settings, one shared instance.
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.engine.ImageEngine;

public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public ImageEngine imageEngine;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }
}
