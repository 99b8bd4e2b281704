/*
 * Holds only fields: a static lock and set shared by every instance, plus a per-instance Android
 * context, handler and executor.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.aj;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {
    static final Object a = new Object();
    static HashSet b = new HashSet();
    Context c;
    Handler d;
    ExecutorService e;
    b f;
    aj g;
    /**
     * These three maps use raw types, so their keys and values go unchecked at compile time.
     */
    Map h;
    Map i;
    Map j;
}
