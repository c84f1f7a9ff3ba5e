package com.tallerio.pos;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Presentation;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Plays React Native's part under Robolectric: gets the modules from PosPackage, finds them by
 * name and calls them in the app's order, printing every answer. The devices come from
 * Robolectric's shadows: a customer screen beside the built-in one, and one USB receipt printer.
 * Run it with the README's start command; -Dpos.url and -Dpos.text set the page and the receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class PosHostExample {
    static final int VENDOR_ID = 0x0416;
    static final int PRODUCT_ID = 0x5011;
    private static int attached;

    @Test
    public void runApp() throws Exception {
        String url = System.getProperty("pos.url", "http://localhost:8081/customer-display");
        String text = System.getProperty("pos.text", "Tallerio POS\nThank you for your visit!\n");
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        UsbDevice device = attach("Winbond", "POS-58 Printer", VENDOR_ID, PRODUCT_ID, true, false);
        Map<String, NativeModule> modules = modules();
        NativeModule display = modules.get("CustomerDisplay");
        NativeModule printer = modules.get("UsbPrinter");

        System.out.println("isSunmiDevice: " + ask(display, "isSunmiDevice"));
        System.out.println("getDisplayInfo: " + ask(display, "getDisplayInfo"));
        Presentation shown = (Presentation) open(display, url);
        System.out.println("openDisplay: display " + shown.getDisplay().getDisplayId() + " shows " + page());
        call(display, "closeDisplay");
        shadowOf(getMainLooper()).idle();
        System.out.println("closeDisplay: showing " + shown.isShowing());

        System.out.println("getDeviceList: " + ask(printer, "getDeviceList"));
        Answer permission = ask(printer, "requestPermission", VENDOR_ID, PRODUCT_ID);
        answerPermission(device, true);
        System.out.println("requestPermission: " + permission);
        System.out.println("connect: " + ask(printer, "connect", VENDOR_ID, PRODUCT_ID));
        byte[] receipt = text.getBytes(StandardCharsets.UTF_8);
        // The printer reads as the module writes, so a long receipt doesn't fill the shadow's pipe.
        FutureTask<byte[]> printed = new FutureTask<>(() -> received(printer, receipt.length));
        new Thread(printed).start();
        System.out.println("printRaw: " + ask(printer, "printRaw", Base64.encodeToString(receipt, Base64.NO_WRAP)));
        System.out.println("printer received " + receipt.length + " bytes:\n"
                + new String(printed.get(), StandardCharsets.UTF_8));
        System.out.println("disconnect: " + ask(printer, "disconnect"));
    }

    /** The modules that PosPackage hands React Native, by the names that the JavaScript uses. */
    static Map<String, NativeModule> modules() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Map<String, NativeModule> byName = new HashMap<>();
        for (NativeModule module : new PosPackage().createNativeModules(context)) {
            byName.put(module.getName(), module);
        }
        return byName;
    }

    /** Calls a module's @ReactMethod by name, as the bridge does for the JavaScript. */
    static void call(NativeModule module, String method, Object... args) throws Exception {
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                m.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(module.getName() + "." + method);
    }

    /** Opens the customer screen and runs the UI thread's work; returns what it shows, if any. */
    static Dialog open(NativeModule display, String url) throws Exception {
        call(display, "openDisplay", url);
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Calls a method that answers through a promise, and returns that answer. */
    static Answer ask(NativeModule module, String method, Object... args) throws Exception {
        Answer answer = new Answer();
        Object[] withPromise = Arrays.copyOf(args, args.length + 1);
        withPromise[args.length] = answer;
        call(module, method, withPromise);
        return answer;
    }

    /**
     * Attaches a USB device whose interface 0 holds one endpoint of 64-byte packets: a printer's
     * bulk OUT one, or else an interrupt IN one.
     */
    static UsbDevice attach(String maker, String product, int vendorId, int productId,
                            boolean bulkOut, boolean permission) {
        UsbEndpoint endpoint = bulkOut
                ? new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)
                : new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
        usbInterface.setEndpoints(new Parcelable[] {endpoint});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        UsbDevice device = new UsbDevice.Builder(String.format("/dev/bus/usb/001/%03d", ++attached),
                vendorId, productId, UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0, maker, product, "1.0",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /**
     * Answers the system's permission dialog: grants when asked to, then tells the app through the
     * PendingIntent that it handed in. Android 14 takes a mutable one only when its Intent names
     * the app, so only such a one is looked up here.
     */
    static void answerPermission(UsbDevice device, Boolean granted) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent answer = new Intent();
        if (granted != null) {
            answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted.booleanValue());
            if (granted) {
                usbManager().grantPermission(device);
            }
        }
        Intent asked = new Intent("com.tallerio.pos.USB_PERMISSION").setPackage(app.getPackageName());
        PendingIntent.getBroadcast(app, 0, asked, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(app, 0, answer);
        shadowOf(getMainLooper()).idle();
    }

    /** The URL that the latest customer screen's WebView loaded. */
    static String page() {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    /** The first n bytes that the printer got over the printer module's connection. */
    static byte[] received(NativeModule printer, int n) throws Exception {
        UsbDeviceConnection connection = ReflectionHelpers.getField(printer, "connection");
        byte[] data = new byte[n];
        new DataInputStream(shadowOf(connection).getOutgoingDataStream()).readFully(data);
        return data;
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** A promise that keeps what the call resolved, or the code it rejected with. */
    static class Answer implements Promise {
        Object value;
        String code;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.value = message;
        }

        @Override
        public String toString() {
            return code != null ? "rejected " + code + " (" + value + ")" : "resolved " + value;
        }
    }
}
