// Stand-in for the support library's MultiDex (served, but install() throws under Robolectric): a JVM
// loads every class from the class path, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
