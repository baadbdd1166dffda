/*
 * Declares the one method a component calls to fill the injectable fields of a MainActivity.
 */
package com.welsaza.tv;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
