/*
 * A React Native bridge module that lists USB devices, asks the user for access, opens one as a
 * printer and streams raw bytes to it. The expected order is getDeviceList to choose vendor and
 * product IDs, then requestPermission, connect, any number of printRaw calls and finally
 * disconnect. connect, printRaw and disconnect share the connection and outEndpoint fields. A
 * successful connect sets both, disconnect or the next connect clears both, and printRaw refuses
 * to send unless both are present. Each bridge method answers through a promise and rejects with a
 * short code on failure.
 */
package com.tallerio.pos.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;

public class UsbPrinterModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private UsbManager usbManager;
    /**
     * The open handle to the printer. It is non-null from a connect that got past openDevice until
     * the next disconnect or connect.
     */
    private UsbDeviceConnection connection;
    /**
     * The bulk OUT endpoint of interface 0 that printRaw writes to. It is set and cleared together
     * with connection.
     */
    private UsbEndpoint outEndpoint;

    /**
     * The private broadcast action that carries the permission result. The PendingIntent and the
     * receiver's filter must use this same string.
     */
    private static final String ACTION_USB_PERMISSION = "com.tallerio.pos.USB_PERMISSION";

    public UsbPrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.usbManager = (UsbManager) reactContext.getSystemService(Context.USB_SERVICE);
    }

    @Override
    public String getName() {
        return "UsbPrinter";
    }

    @ReactMethod
    public void getDeviceList(Promise promise) {
        try {
            WritableArray result = Arguments.createArray();
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            for (UsbDevice device : deviceList.values()) {
                WritableMap map = Arguments.createMap();
                // Human-readable device name
                String friendlyName = getDeviceFriendlyName(device);
                // device_name is only a label. vendor_id and product_id are what connect and
                // requestPermission match on later.
                map.putString("device_name", friendlyName);
                map.putString("device_path", device.getDeviceName());
                map.putInt("vendor_id", device.getVendorId());
                map.putInt("product_id", device.getProductId());
                map.putInt("device_id", device.getDeviceId());
                result.pushMap(map);
            }
            // With no devices attached this resolves an empty array.
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("ERROR", e.getMessage());
        }
    }

    /**
     * Uses the manufacturer name plus the product name, or the product name alone. Without a
     * product name, or if reading the names throws, it builds a label from the vendor table and
     * both IDs in upper-case hex. For example, vendor 0x0416 and product 0x0005 give "Winbond
     * (VID:416 PID:5)", since toHexString drops leading zeros.
     */
    private String getDeviceFriendlyName(UsbDevice device) {
        try {
            String productName = device.getProductName();
            String manufacturerName = device.getManufacturerName();

            if (productName != null && !productName.isEmpty()) {
                if (manufacturerName != null && !manufacturerName.isEmpty()) {
                    return manufacturerName + " " + productName;
                }
                return productName;
            }
        } catch (Exception e) {
            // Name lookup failed; fall back to the IDs below
        }

        // Fallback: use known vendor IDs to name the vendor
        int vendorId = device.getVendorId();
        int productId = device.getProductId();
        String vendorName = getVendorName(vendorId);
        return vendorName + " (VID:" + Integer.toHexString(vendorId).toUpperCase() +
                " PID:" + Integer.toHexString(productId).toUpperCase() + ")";
    }

    /**
     * Used only for the fallback label. Any ID not listed gets the generic "USB Device".
     */
    private String getVendorName(int vendorId) {
        switch (vendorId) {
            case 0x04B8: return "Seiko Epson";
            case 0x04E8: return "Epson";
            case 0x0001: return "MMF";
            case 0x0416: return "Winbond";
            case 0x067B: return "Prolific";
            case 0x2C7C: return "Quectel";
            case 0x1A86: return "QinHeng";
            case 0x03F0: return "HP";
            case 0x04B4: return "IWare";
            case 0x1FC9: return "NXP";
            default: return "USB Device";
        }
    }

    /**
     * Closes any previous connection first, so only one device is held at a time. The device is
     * matched by vendor and product ID; with two identical devices, whichever the map yields first
     * is used. Access must already be granted through requestPermission, because this method does
     * not ask for it.
     */
    @ReactMethod
    public void connect(int vendorId, int productId, Promise promise) {
        try {
            if (connection != null) {
                try { connection.close(); } catch (Exception ignored) {}
                connection = null;
                outEndpoint = null;
            }

            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            UsbDevice targetDevice = null;
            for (UsbDevice device : deviceList.values()) {
                if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                    targetDevice = device;
                    break;
                }
            }
            if (targetDevice == null) {
                promise.reject("NOT_FOUND", "Printer not found");
                return;
            }
            if (!usbManager.hasPermission(targetDevice)) {
                promise.reject("NO_PERMISSION", "USB permission denied");
                return;
            }

            connection = usbManager.openDevice(targetDevice);
            if (connection == null) {
                promise.reject("OPEN_FAILED", "Cannot open USB device");
                return;
            }
            // Only interface 0 is searched, and the first endpoint that is both bulk and
            // host-to-device is taken. A device with no such endpoint there is rejected with
            // NO_ENDPOINT.
            UsbInterface usbInterface = targetDevice.getInterface(0);
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = usbInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                    ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    outEndpoint = ep;
                    break;
                }
            }
            if (outEndpoint == null) {
                try { connection.close(); } catch (Exception ignored) {}
                connection = null;
                promise.reject("NO_ENDPOINT", "No OUT endpoint found");
                return;
            }
            // Passing true forces any kernel driver bound to the interface to detach. On failure
            // both fields are cleared, so printRaw answers NOT_CONNECTED.
            if (!connection.claimInterface(usbInterface, true)) {
                try { connection.close(); } catch (Exception ignored) {}
                connection = null;
                outEndpoint = null;
                promise.reject("CLAIM_FAILED", "Cannot claim USB interface");
                return;
            }
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("ERROR", e.getMessage());
        }
    }

    /**
     * Data arrives as base64 because the bridge passes strings. The decoded bytes go out in pieces
     * no larger than the endpoint's max packet size, each with a 5000 ms timeout. For example, 150
     * bytes with a 64-byte packet size are sent as 64, 64 and 22 bytes. An empty string sends
     * nothing and resolves true.
     */
    @ReactMethod
    public void printRaw(String base64Data, Promise promise) {
        try {
            if (connection == null || outEndpoint == null) {
                promise.reject("NOT_CONNECTED", "Printer not connected");
                return;
            }
            byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
            int maxPacket = outEndpoint.getMaxPacketSize();
            int offset = 0;
            while (offset < data.length) {
                int chunkSize = Math.min(maxPacket, data.length - offset);
                byte[] chunk = new byte[chunkSize];
                System.arraycopy(data, offset, chunk, 0, chunkSize);
                int sent = connection.bulkTransfer(outEndpoint, chunk, chunk.length, 5000);
                // A negative count means that transfer failed. Earlier chunks have already gone
                // out, so the printer may hold part of the job.
                if (sent < 0) {
                    promise.reject("SEND_FAILED", "Failed to send data to printer");
                    return;
                }
                offset += chunkSize;
            }
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void disconnect(Promise promise) {
        try {
            // Resolves true even when nothing was connected.
            if (connection != null) {
                try { connection.close(); } catch (Exception ignored) {}
                connection = null;
                outEndpoint = null;
            }
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("ERROR", e.getMessage());
        }
    }

    /**
     * Resolves true at once if access is already held. Otherwise it shows the system dialog and
     * resolves later with the user's answer, delivered by a one-shot receiver. The device is found
     * the same way as in connect.
     */
    @ReactMethod
    public void requestPermission(int vendorId, int productId, Promise promise) {
        try {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            UsbDevice targetDevice = null;
            for (UsbDevice device : deviceList.values()) {
                if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                    targetDevice = device;
                    break;
                }
            }
            if (targetDevice == null) {
                promise.reject("NOT_FOUND", "Printer not found");
                return;
            }
            if (usbManager.hasPermission(targetDevice)) {
                promise.resolve(true);
                return;
            }
            // From Android 12 a PendingIntent must state whether it is mutable. A mutable one lets
            // the system add the grant extra to the broadcast. From Android 14 a mutable one must
            // name its target, so the Intent names this app.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_MUTABLE
                    : 0;
            PendingIntent permissionIntent = PendingIntent.getBroadcast(
                    reactContext, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(reactContext.getPackageName()), flags);

            // Register receiver to get the result
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            // Each call makes its own receiver that captures this call's promise, so separate
            // requests are answered separately.
            BroadcastReceiver usbReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                        // One-shot: stop listening once the answer for this request arrived
                        reactContext.unregisterReceiver(this);
                        // A missing extra counts as denied.
                        boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                        promise.resolve(granted);
                    }
                }
            };
            // Registered before requestPermission, so the answer cannot arrive before anything is
            // listening. Because the receiver is not exported, only broadcasts sent by this app,
            // including its own PendingIntent, reach it.
            reactContext.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            usbManager.requestPermission(targetDevice, permissionIntent);
        } catch (Exception e) {
            promise.reject("ERROR", e.getMessage());
        }
    }
}
