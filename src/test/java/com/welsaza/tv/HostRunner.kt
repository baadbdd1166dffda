package com.welsaza.tv

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the app's host, doing two things Android does that plain Robolectric leaves out:
 * it installs the manifest's content providers before Application.onCreate, so the libraries'
 * start-up providers (FirebaseInitProvider) run under the app's own start, and it binds the app's
 * services for real, so a bound service (Firebase Sessions' SessionLifecycleService) hands its
 * binder to the client.
 */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        System.setProperty("robolectric.bindRealServices", "true")
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
