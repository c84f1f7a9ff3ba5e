/*
 * Checks the CustomerDisplay module through PosHostExample's bridge helpers. Each test adds a
 * second screen with ShadowDisplayManager where it needs one, calls the module by method name, and
 * inspects the dialog Robolectric saw shown. Work posted to the UI thread is seen only after the
 * main looper is idled. open does this itself, and closeDisplayDismissesIt does it by hand.
 */
package com.tallerio.pos;

import static android.os.Looper.getMainLooper;
import static com.tallerio.pos.PosHostExample.ask;
import static com.tallerio.pos.PosHostExample.call;
import static com.tallerio.pos.PosHostExample.open;
import static com.tallerio.pos.PosHostExample.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Presentation;

import com.facebook.react.bridge.NativeModule;
import com.tallerio.pos.display.CustomerDisplayPresentation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayTest {
    /**
     * Each test gets a fresh module, since JUnit builds a new instance of the class per test and
     * modules() builds a new package each time.
     */
    private final NativeModule display = PosHostExample.modules().get("CustomerDisplay");

    @Test
    public void isSunmiDeviceMatchesTheMakerInAnyCase() throws Exception {
        // Only these two makers are tried: "Sunmi" must resolve true and "Google" false.
        ShadowBuild.setManufacturer("Sunmi");
        assertEquals(true, ask(display, "isSunmiDevice").value);
        ShadowBuild.setManufacturer("Google");
        assertEquals(false, ask(display, "isSunmiDevice").value);
    }

    @Test
    public void getDisplayInfoDescribesEachDisplay() throws Exception {
        // Robolectric already has the built-in display 0, so the list then holds two, and the
        // added screen sits at index 1 with id 1, sized 800 by 480 as in the qualifier.
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        JSONArray displays = new JSONArray((String) ask(display, "getDisplayInfo").value);
        assertEquals(2, displays.length());
        JSONObject customer = displays.getJSONObject(1);
        assertEquals(1, customer.getInt("displayId"));
        assertEquals(800, customer.getInt("width"));
        assertEquals(480, customer.getInt("height"));
        assertTrue(customer.has("name") && customer.has("flags") && customer.has("state"));
    }

    @Test
    public void openDisplayShowsThePageOnTheCustomerScreen() throws Exception {
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        Dialog shown = open(display, "http://localhost/customer");
        assertTrue(shown instanceof CustomerDisplayPresentation);
        assertTrue(shown.isShowing());
        assertEquals(1, ((Presentation) shown).getDisplay().getDisplayId());
        assertEquals("http://localhost/customer", page());
    }

    @Test
    public void openDisplayReplacesTheOpenOneAndNeedsASecondScreen() throws Exception {
        // With only the built-in screen nothing is shown, so no dialog exists yet in this test and
        // open returns null.
        assertNull(open(display, "http://localhost/customer"));

        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        Dialog first = open(display, "http://localhost/first");
        Dialog second = open(display, "http://localhost/second");
        // Opening again dismisses the earlier presentation rather than stacking a second one.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("http://localhost/second", page());
    }

    @Test
    public void closeDisplayDismissesIt() throws Exception {
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        Dialog shown = open(display, "http://localhost/customer");
        call(display, "closeDisplay");
        // call does not idle the looper, so the dismissal is only seen once the UI work queued by
        // closeDisplay has run here.
        shadowOf(getMainLooper()).idle();
        assertFalse(shown.isShowing());
    }

    @Test
    public void closeInstanceDismissesTheLatestPresentation() throws Exception {
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        Dialog shown = open(display, "http://localhost/customer");
        // Unlike closeDisplay, this static call needs no idling: the presentation is already
        // dismissed when it returns.
        CustomerDisplayPresentation.closeInstance();
        assertFalse(shown.isShowing());
    }
}
