/*
 * Declares an empty class with no fields, methods or state.
 */
package com.welsaza.tv;

public final class WelsazaApp_ComponentTreeDeps {
}
