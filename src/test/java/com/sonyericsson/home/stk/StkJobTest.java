/*
 * Checks that the SIM toolkit launcher's label follows the title of the SIM's Set Up Menu.
 * setUpMenu builds a CatCmdMessage by writing parcels in the field order the telephony classes
 * read them. The test broadcasts the message under the toolkit command action and builds the
 * service the receiver asked to start. After running one start command, it waits until the tray
 * label changes and the service has stopped itself.
 */
package com.sonyericsson.home.stk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import com.android.internal.telephony.cat.CatCmdMessage;
import com.android.internal.telephony.cat.CommandDetails;
import com.android.internal.telephony.cat.Menu;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.home.ReceiversTest;
import com.sonyericsson.home.data.ActivityInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The SIM sends its Set Up Menu; the manifest's StkCommandReceiver hands the title to
 * StkCommandService, and the SIM toolkit app is labelled with it once the global customization
 * (read from res/xml here: no system file, no provider) allows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StkJobTest {

    /** A SET_UP_MENU command as the telephony layer parcels it. */
    static CatCmdMessage setUpMenu(String title) {
        Parcel details = Parcel.obtain();
        details.writeInt(0); // comprehension required
        details.writeInt(1); // command number
        details.writeInt(0x25); // type of command: SET UP MENU
        details.writeInt(0); // qualifier
        // Rewinding to position 0 makes CommandDetails' creator read the four ints from the start;
        // without it the read would begin past the written data.
        details.setDataPosition(0);
        Menu menu = new Menu();
        menu.title = title;
        Parcel command = Parcel.obtain();
        // Details, text message, menu, input and the icon flag are written in the order
        // CatCmdMessage's parcel constructor reads them; the nulls come back as absent parts.
        command.writeParcelable(CommandDetails.CREATOR.createFromParcel(details), 0);
        command.writeParcelable(null, 0); // text message
        command.writeParcelable(menu, 0);
        command.writeParcelable(null, 0); // input
        command.writeByte((byte) 0); // icon load failed
        // Rewound again so the constructor reads the command parcel from its first field.
        command.setDataPosition(0);
        return new CatCmdMessage(command);
    }

    @Before
    public void newProcess() throws Exception {
        // Setup is delegated to ReceiversTest.newProcess, so this test starts from the same state
        // the receiver tests use.
        new ReceiversTest().newProcess();
    }

    @Test
    public void simMenuTitleBecomesTheToolkitLabel() throws Exception {
        HomeStart.installApps();
        ComponentName stk = new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivity");
        ReceiversTest.install(stk, "SIM Toolkit");
        final ActivityInfo toolkit = new ActivityInfo(stk.getPackageName(), stk.getClassName());
        final View screen = ReceiversTest.startWithTrayOpen().getWindow().getDecorView();
        // The first check confirms that the installed name shows in the tray before any SIM
        // command arrives. The expected strings keep a trailing space to match what
        // ReceiversTest.labels returns.
        ReceiversTest.eventually("SIM Toolkit ", () -> ReceiversTest.labels(screen, toolkit));

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("android.intent.action.stk.command")
                .putExtra("STK CMD", setUpMenu("Operator Services")));
        HomeStart.idle();
        // Robolectric records the receiver's startService intent but does not run the service, so
        // the test builds it from that intent and calls onStartCommand with flags 0 and start id
        // 1.
        final StkCommandService service = Robolectric.buildService(StkCommandService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        ReceiversTest.eventually("Operator Services ", () -> ReceiversTest.labels(screen, toolkit));
        // Besides relabelling, the service must end by stopping itself.
        ReceiversTest.eventually(true, () -> shadowOf(service).isStoppedBySelf());
    }
}
