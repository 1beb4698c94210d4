package de.valtalor;

import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet once per JVM the way MicroEmulator does, and drives its screens.
 */
public abstract class BylScreenTest {

	private static boolean started;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		if (!started) {
			Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "de.valtalor.BylMIDlet"});
			started = true;
			waitFor(BylCore.MainList);
		}
	}

	protected static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	protected static Displayable current() {
		return display().getCurrent();
	}

	/** Waits, bounded, until the given screen is shown. */
	protected static void waitFor(Displayable screen) throws InterruptedException {
		for (int i = 0; i < 200 && current() != screen; i++) {
			Thread.sleep(25);
		}
	}
}
