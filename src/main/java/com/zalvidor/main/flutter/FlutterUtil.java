/*
 * Returns the engine the FlutterActivity already holds; despite the name, nothing is built.
 */
package com.zalvidor.main.flutter;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterUtil {
    public static FlutterEngine buildFlutterEngine(FlutterActivity activity) {
        return activity.getFlutterEngine();
    }
}
