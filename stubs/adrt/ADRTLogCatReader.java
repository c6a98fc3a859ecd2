package adrt;

import android.content.Context;

/**
 * Stand-in for the on-phone IDE's log reader, which hands the app's log to that IDE (a host
 * program, not served by any registry). It does nothing here.
 */
public class ADRTLogCatReader {

    public static void onContext(Context context, String ideName) {
    }
}
