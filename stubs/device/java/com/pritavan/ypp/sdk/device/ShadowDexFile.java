// Stand-in for the app's code file as the device reads it (dalvik.system.DexFile), which the JVM
// under Robolectric lacks: the test app's code file holds no classes of an outside library.
package com.pritavan.ypp.sdk.device;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.Enumeration;

@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.emptyEnumeration();
    }
}
