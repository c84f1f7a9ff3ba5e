/*
 * Exposes a React Native bridge module that lists the device's displays and shows a web page full
 * screen on a secondary screen. openDisplay posts its work to the UI thread, dismisses whatever
 * the presentation field holds, picks a non-default display and shows a
 * CustomerDisplayPresentation there before loading the URL. If any step throws,
 * tryFallbackPresentation retries with looser rules. closeDisplay also goes through the UI thread,
 * so the one shared field changes only there. getDisplayInfo and the manufacturer check answer
 * JavaScript through promises that resolve with a default instead of rejecting on error.
 */
package com.tallerio.pos.display;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDisplayModule extends ReactContextBaseJavaModule {
    private static final String TAG = "CustomerDisplay";
    private final ReactApplicationContext reactContext;
    /**
     * The single presentation this module owns. openDisplay and the fallback replace it, and
     * closePresentation clears it. Every path that writes it runs on the UI thread.
     */
    private CustomerDisplayPresentation presentation;

    public CustomerDisplayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "CustomerDisplay";
    }

    @ReactMethod
    public void isSunmiDevice(Promise promise) {
        try {
            // Upper-casing makes the match ignore case. A null manufacturer becomes an empty
            // string, so the result is false rather than an exception.
            String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER.toUpperCase() : "";
            promise.resolve(manufacturer.contains("SUNMI"));
        } catch (Exception e) {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void getDisplayInfo(Promise promise) {
        try {
            DisplayManager dm = (DisplayManager) reactContext.getApplicationContext()
                    .getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();
            // Each display becomes one JSON object. The array goes back as a string, so JavaScript
            // must parse it, and width and height are the current mode's physical pixels.
            JSONArray arr = new JSONArray();
            for (Display d : displays) {
                JSONObject obj = new JSONObject();
                obj.put("displayId", d.getDisplayId());
                obj.put("name", d.getName());
                obj.put("flags", d.getFlags());
                obj.put("state", d.getState());
                obj.put("width", d.getMode().getPhysicalWidth());
                obj.put("height", d.getMode().getPhysicalHeight());
                arr.put(obj);
            }
            promise.resolve(arr.toString());
        } catch (Exception e) {
            // Any failure while reading displays yields the empty JSON array string, never a
            // rejection.
            promise.resolve("[]");
        }
    }

    @ReactMethod
    public void openDisplay(String url) {
        // Presentation is a Dialog, whose window must be shown from the UI thread, so the whole
        // body is posted there. Nothing is reported back to JavaScript; success or failure shows
        // only in the log.
        UiThreadUtil.runOnUiThread(() -> {
            try {
                // Dismissing first keeps at most one presentation alive, so a second openDisplay
                // replaces the page instead of stacking windows.
                closePresentation();

                DisplayManager dm = (DisplayManager) reactContext.getApplicationContext()
                        .getSystemService(Context.DISPLAY_SERVICE);

                // Try to find the secondary display
                Display[] displays = dm.getDisplays();
                Display targetDisplay = null;
                Log.i(TAG, "Found " + displays.length + " displays");

                for (Display d : displays) {
                    Log.i(TAG, "Display " + d.getDisplayId() + ": " + d.getName() + " state=" + d.getState() + " size=" + d.getMode().getPhysicalWidth() + "x" + d.getMode().getPhysicalHeight());
                    // The first display whose id differs from the default wins. With displays 0
                    // and 1 the loop picks 1, and the log line runs for each display checked up to
                    // that point.
                    if (d.getDisplayId() != Display.DEFAULT_DISPLAY) {
                        targetDisplay = d;
                        break;
                    }
                }

                // If no secondary display found, look for a display with id 1
                if (targetDisplay == null) {
                    Log.w(TAG, "No secondary display found, trying all displays...");
                    for (Display d : displays) {
                        if (d.getDisplayId() == 1) {
                            targetDisplay = d;
                            break;
                        }
                    }
                }

                if (targetDisplay != null) {
                    presentation = new CustomerDisplayPresentation(reactContext, targetDisplay);
                    // If setting this window type or show() throws, the catch below retries
                    // through the fallback, which sets no window type.
                    presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    presentation.show();
                    // This comes after show() because show() triggers onCreate, which builds the
                    // WebView. Before that, loadUrl does nothing.
                    presentation.loadUrl(url);
                    Log.i(TAG, "Presentation shown on display " + targetDisplay.getDisplayId() + ": " + url);
                } else {
                    Log.e(TAG, "No secondary display available at all");
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to open customer display", e);
                // Fallback: show on a secondary display, or on the only display
                tryFallbackPresentation(url);
            }
        });
    }

    /**
     * Repeats the selection with the application context and without the overlay window type. It
     * takes the first non-default display, but when only one display exists it takes that one, so
     * a single-screen device shows the page on its main screen. Errors here are only logged.
     */
    private void tryFallbackPresentation(String url) {
        try {
            Context ctx = reactContext.getApplicationContext();
            DisplayManager dm = (DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();
            for (Display d : displays) {
                if (d.getDisplayId() != Display.DEFAULT_DISPLAY || displays.length == 1) {
                    presentation = new CustomerDisplayPresentation(ctx, d);
                    presentation.show();
                    presentation.loadUrl(url);
                    Log.i(TAG, "Fallback presentation shown on display " + d.getDisplayId());
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Fallback presentation also failed", e);
        }
    }

    /**
     * The field is cleared even when dismiss throws, so the next openDisplay starts from an empty
     * field.
     */
    private void closePresentation() {
        if (presentation != null) {
            try {
                presentation.dismiss();
            } catch (Exception ignored) {}
            presentation = null;
        }
    }

    @ReactMethod
    public void closeDisplay() {
        // Runs through the UI thread like openDisplay, so the presentation field is only changed
        // there.
        UiThreadUtil.runOnUiThread(this::closePresentation);
    }
}
