// Stand-in for org.acra.ACRA, the crash-reporting library. Crash reports go to an outside
// service that this build cannot reach, so init installs no handler and sends nothing.
package org.acra;

import android.app.Application;

public final class ACRA {

    private ACRA() {
    }

    /**
     * Would install the crash report handler for the application; the stand-in does nothing.
     *
     * @param app The application.
     */
    public static void init(Application app) {
    }
}
