package com.tallerio.pos;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.tallerio.pos.display.CustomerDisplayModule;
import com.tallerio.pos.printer.UsbPrinterModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands React Native the app's two native modules, "CustomerDisplay" and "UsbPrinter". It has no
 * views of its own.
 */
public class PosPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new CustomerDisplayModule(reactContext),
                new UsbPrinterModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
