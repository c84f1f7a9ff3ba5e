// Stand-in for React Native's ViewManager: a package's native views. This app has none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
