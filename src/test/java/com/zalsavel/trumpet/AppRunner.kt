package com.zalsavel.trumpet

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubserver.Backend

/** Robolectric runner that starts the backend replacement before the app loads its settings. */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        Backend.server
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver")
            .build()
}
