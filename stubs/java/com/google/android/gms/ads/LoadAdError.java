// Stand-in for Google Mobile Ads' LoadAdError; with no ad server here every load ends in "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) { this.code = code; this.message = message; }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    /** Stand-in helper: hands a "no fill" error (code 3) to the caller later, on the main thread. */
    public static void reportNoFill(Consumer<LoadAdError> to) {
        new Handler(Looper.getMainLooper()).post(() -> to.accept(new LoadAdError(3, "No fill: no ad server here")));
    }
}
