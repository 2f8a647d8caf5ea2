/*
 * Supplies the JUnit runner that every @RunWith in these tests names, changing only how
 * Robolectric's sandbox class loader is set up for each test method.
 */
package com.obvivik.newsrucoil;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every Robolectric test here: android-all carries a few legacy org.apache.http
 * classes, so the sandbox leaves that package to httpclient 4.5 on the class path.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's default configuration and also excludes the runner class, so
        // the sandbox uses the copy already loaded rather than acquiring its own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }
}
