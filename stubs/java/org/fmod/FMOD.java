// Stand-in for FMOD's Java side (not served); its native libraries are built empty.
package org.fmod;

import android.content.Context;

public class FMOD {
    public static void init(Context context) {
    }

    public static void close() {
    }
}
