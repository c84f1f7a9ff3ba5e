/*
 * Checks the UsbPrinter module against USB devices that PosHostExample.attach builds on
 * Robolectric's UsbManager shadow, each with its own path, one interface and one 64-byte endpoint.
 * Each test attaches what it needs, calls the module by method name and reads what its promise
 * kept: a resolved value, or a rejection code such as NOT_FOUND, NO_PERMISSION, NO_ENDPOINT or
 * NOT_CONNECTED. Permission requests stay open until answerPermission sends the system's reply.
 * Printing is checked by reading back the bytes the module wrote to its connection.
 */
package com.tallerio.pos;

import static com.tallerio.pos.PosHostExample.PRODUCT_ID;
import static com.tallerio.pos.PosHostExample.VENDOR_ID;
import static com.tallerio.pos.PosHostExample.answerPermission;
import static com.tallerio.pos.PosHostExample.ask;
import static com.tallerio.pos.PosHostExample.attach;
import static com.tallerio.pos.PosHostExample.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.usb.UsbDevice;
import android.util.Base64;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UsbPrinterTest {
    private final NativeModule printer = PosHostExample.modules().get("UsbPrinter");

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> devices() throws Exception {
        // The cast holds because the Arguments stub builds arrays as ArrayList and maps as
        // LinkedHashMap.
        return (List<Map<String, Object>>) ask(printer, "getDeviceList").value;
    }

    private void connectPrinter() throws Exception {
        // connect resolves true only with a bulk OUT endpoint and permission granted at attach
        // time, and the tests that print or disconnect start here.
        attach("Winbond", "POS-58", VENDOR_ID, PRODUCT_ID, true, true);
        assertEquals(true, ask(printer, "connect", VENDOR_ID, PRODUCT_ID).value);
    }

    @Test
    public void getDeviceListDescribesEachDevice() throws Exception {
        UsbDevice device = attach("Winbond", "POS-58", VENDOR_ID, PRODUCT_ID, true, false);
        // The name joins maker and product with a space, and the ids come back as plain ints.
        Map<String, Object> listed = devices().get(0);
        assertEquals("Winbond POS-58", listed.get("device_name"));
        assertEquals(device.getDeviceName(), listed.get("device_path"));
        assertEquals(VENDOR_ID, listed.get("vendor_id"));
        assertEquals(PRODUCT_ID, listed.get("product_id"));
        assertEquals(device.getDeviceId(), listed.get("device_id"));
    }

    @Test
    public void getDeviceListNamesDevicesByWhatTheyTell() throws Exception {
        attach("Acme", "Receipt", 0x1234, 1, true, false);
        attach(null, "Receipt", 0x1234, 2, true, false);
        attach(null, null, 0x0416, 0x5011, true, false);
        attach(null, "", 0x1234, 0xab, true, false);
        // A set, because only the names are checked, not their order. Without a maker the product
        // alone is used, and an empty product counts as missing. With neither, the ids appear in
        // uppercase hex without leading zeros (0xab as AB), after "Winbond" for vendor 0x0416 and
        // after "USB Device" otherwise.
        Set<Object> names = new HashSet<>();
        for (Map<String, Object> device : devices()) {
            names.add(device.get("device_name"));
        }
        assertEquals(Set.of("Acme Receipt", "Receipt", "Winbond (VID:416 PID:5011)",
                "USB Device (VID:1234 PID:AB)"), names);
    }

    @Test
    public void requestPermissionResolvesTheSystemsAnswer() throws Exception {
        UsbDevice device = attach("Winbond", "POS-58", VENDOR_ID, PRODUCT_ID, true, false);
        PosHostExample.Answer answer = ask(printer, "requestPermission", VENDOR_ID, PRODUCT_ID);
        // Nothing is settled until the system's answer arrives through the broadcast.
        assertNull(answer.value);
        answerPermission(device, true);
        assertEquals(true, answer.value);
    }

    @Test
    public void requestPermissionHeldDeniedMissingAndNotFound() throws Exception {
        assertEquals("NOT_FOUND", ask(printer, "requestPermission", VENDOR_ID, PRODUCT_ID).code);

        UsbDevice device = attach("Winbond", "POS-58", VENDOR_ID, PRODUCT_ID, true, false);
        PosHostExample.Answer denied = ask(printer, "requestPermission", VENDOR_ID, PRODUCT_ID);
        answerPermission(device, false);
        assertEquals(false, denied.value);
        PosHostExample.Answer unanswered = ask(printer, "requestPermission", VENDOR_ID, PRODUCT_ID);
        // A reply carrying no EXTRA_PERMISSION_GRANTED at all counts as a denial.
        answerPermission(device, null);
        assertEquals(false, unanswered.value);

        attach("Acme", "Receipt", 0x1234, 1, true, true);
        // A device that already holds permission resolves true at once, with no broadcast.
        assertEquals(true, ask(printer, "requestPermission", 0x1234, 1).value);
    }

    @Test
    public void connectOpensThePrinter() throws Exception {
        connectPrinter();
    }

    @Test
    public void connectRejectsMissingLockedAndEndpointlessDevices() throws Exception {
        assertEquals("NOT_FOUND", ask(printer, "connect", VENDOR_ID, PRODUCT_ID).code);
        attach("Winbond", "POS-58", VENDOR_ID, PRODUCT_ID, true, false);
        assertEquals("NO_PERMISSION", ask(printer, "connect", VENDOR_ID, PRODUCT_ID).code);
        // This device has permission but only an interrupt IN endpoint, so it fails on the
        // endpoint rather than on permission.
        attach("Acme", "Scanner", 0x1234, 1, false, true);
        assertEquals("NO_ENDPOINT", ask(printer, "connect", 0x1234, 1).code);
    }

    @Test
    public void printRawSendsEveryByteInOrder() throws Exception {
        connectPrinter();
        // Bytes 0 to 149, longer than the endpoint's 64-byte packet, so any splitting must keep
        // every byte in order.
        byte[] receipt = new byte[150];
        for (int i = 0; i < receipt.length; i++) {
            receipt[i] = (byte) i;
        }
        assertEquals(true, ask(printer, "printRaw", Base64.encodeToString(receipt, Base64.NO_WRAP)).value);
        assertArrayEquals(receipt, received(printer, receipt.length));
    }

    @Test
    public void printRawNeedsAConnectionButNotData() throws Exception {
        assertEquals("NOT_CONNECTED", ask(printer, "printRaw", "QQ==").code);
        connectPrinter();
        // An empty payload still resolves true once connected.
        assertEquals(true, ask(printer, "printRaw", "").value);
    }

    @Test
    public void disconnectClosesEvenWhenNothingIsConnected() throws Exception {
        // disconnect resolves true with no connection open, and after it printRaw rejects again.
        assertEquals(true, ask(printer, "disconnect").value);
        connectPrinter();
        assertEquals(true, ask(printer, "disconnect").value);
        assertEquals("NOT_CONNECTED", ask(printer, "printRaw", "QQ==").code);
    }
}
