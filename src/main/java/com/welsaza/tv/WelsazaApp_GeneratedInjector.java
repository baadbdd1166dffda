package com.welsaza.tv;

/**
 * SingletonC implements this, so the app-wide component injects WelsazaApp.
 */
public interface WelsazaApp_GeneratedInjector {
  void injectWelsazaApp(WelsazaApp welsazaApp);
}
