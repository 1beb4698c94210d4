package de.valtalor;

import static org.junit.Assert.assertTrue;

import de.valtalor.logic.BylArea;
import de.valtalor.logic.BylAreaRecordComparator;
import de.valtalor.logic.BylCore;
import de.valtalor.ui.BylAreaList;
import de.valtalor.ui.BylProgressAlert;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet once per JVM the way MicroEmulator does, drives its screens, and gives every
 * test empty record stores, English texts and the main list.
 */
public abstract class BylScreenTest {

	/** The folders MicroEmulator lists as drives. */
	protected static final File FILESYSTEM = new File(System.getProperty("user.home"), ".microemulator/filesystem");

	/**
	 * Static across test classes in one JVM, so the MIDlet is started only by whichever class runs
	 * first.
	 */
	private static boolean started;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		if (!started) {
			Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "de.valtalor.BylMIDlet"});
			started = true;
			// No test may begin before startup has shown the main list.
			waitFor(BylCore.MainList);
		}
	}

	@Before
	public void resetState() throws Exception {
		// Every test starts from the main list, whatever screen the last test left shown.
		BylCore.CurrentDisplay.setCurrent(BylCore.MainList);
		waitFor(BylCore.MainList);
		// Removing the whole stores, not just their records, makes record ids restart, so a first
		// insert gets id 1.
		deleteStore(BylCore.AreasStoreName);
		deleteStore(BylCore.SettingsStoreName);
		// The in-memory list is not tied to the store and must be emptied separately.
		BylCore.Areas.removeAllElements();
		BylCore.AreaViewType = BylCore.AREA_VIEW_TYPE_POINTS;
		// Points count as just assigned, so the main list has no Assign points row unless a test
		// backdates this.
		BylCore.LastPointsAssignedDate.setTime(System.currentTimeMillis());
		BylCore.CurrentLanguage = BylCore.getLanguageByCode("en");
		BylCore.loadLanguageCacheFromFile("en");
		// Rebuilt on the event thread, so a language switched by an earlier test is undone on
		// screen too.
		runSerially(() -> {
			BylCore.MainList.translate();
			BylCore.MainList.refreshItems();
		});
	}

	/**
	 * A missing store is normal on a first run or when a test never created it.
	 */
	private static void deleteStore(String name) throws Exception {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException ex) {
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
		// 400 tries of 25 ms give up after about 10 seconds.
		for (int i = 0; i < 400 && current() != screen; i++) {
			Thread.sleep(25);
		}
		assertTrue("shown: " + current(), current() == screen);
	}

	/** Waits, bounded, until a screen of the given type other than a progress alert is shown. */
	protected static Displayable waitFor(Class type) throws InterruptedException {
		for (int i = 0; i < 400 && !shown(type); i++) {
			Thread.sleep(25);
		}
		assertTrue("shown: " + current(), shown(type));
		return current();
	}

	private static boolean shown(Class type) {
		// A progress alert is also an Alert, so alertText waits past it for the alert with the
		// result.
		return type.isInstance(current()) && !(current() instanceof BylProgressAlert);
	}

	/** Waits for an alert and returns its text. */
	protected static String alertText() throws InterruptedException {
		return ((Alert) waitFor(Alert.class)).getString();
	}

	/**
	 * Presses the shown screen's command whose label is the text of the given key, as the window
	 * does: on its soft key, or else picked from the Menu and chosen with the Select soft key.
	 */
	protected static void press(String key) throws InterruptedException {
		// Commands are found by their shown label, so the key is translated in the current
		// language first.
		String label = BylCore.getLanguageCacheItemText(key);
		Command command = command(label);
		if (command == null) {
			throw new AssertionError("no command '" + key + "' on " + current());
		}
		SoftButton button = softButton(command);
		// A command on no soft key sits in the Menu, which opens as a List of the command labels.
		if (button == null) {
			pressSoftButton(softButton(CommandManager.CMD_MENU));
			List menu = (List) current();
			for (int i = 0; i < menu.size(); i++) {
				// There is no break, so with duplicate labels the last matching row ends up
				// selected.
				if (menu.getString(i).equals(label)) {
					menu.setSelectedIndex(i, true);
				}
			}
			// The Menu's own Select command has the fixed label "Select", not a text key.
			button = softButton(command("Select"));
		}
		pressSoftButton(button);
	}

	protected static boolean offers(String key) {
		return command(BylCore.getLanguageCacheItemText(key)) != null;
	}

	private static Command command(String label) {
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				return command;
			}
		}
		return null;
	}

	private static SoftButton softButton(Command command) {
		Vector buttons = DeviceFactory.getDevice().getSoftButtons();
		for (int i = 0; i < buttons.size(); i++) {
			SoftButton button = (SoftButton) buttons.elementAt(i);
			// Matched by identity, since the soft key holds the very Command object.
			if (button.getCommand() == command) {
				return button;
			}
		}
		return null;
	}

	/** Presses a soft key on the event thread, where the window's Menu reads its picked row. */
	private static void pressSoftButton(SoftButton button) throws InterruptedException {
		runSerially(() -> pressKey((J2SEButton) button));
		settle();
	}

	private static void pressKey(J2SEButton button) {
		J2SEInputMethod keypad = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		// No character goes with the key; only the button itself matters here.
		keypad.buttonPressed(button, '\0');
		keypad.buttonReleased(button, '\0');
	}

	protected static void dismissAlert() {
		// Dismissed straight through the display, with no key press and no settle.
		display().commandAction(Alert.DISMISS_COMMAND, current());
	}

	/** Selects a row of the shown list with the select key, sent through the device's keypad as the window sends it. */
	protected static void select(int index) throws InterruptedException {
		((List) current()).setSelectedIndex(index, true);
		// Sent from the test thread, unlike soft keys; settle then waits for the events it queued.
		pressKey(J2SEDeviceButtonsHelper.getButton(ButtonName.SELECT));
		settle();
	}

	/**
	 * Waits until the key and command events sent so far are handled: two rounds of the event
	 * queue, as a screen shown in the first queues the hiding of the one before it.
	 */
	protected static void settle() throws InterruptedException {
		runSerially(() -> { });
		runSerially(() -> { });
	}

	/** Runs screen work on the event thread, as the program's callbacks do, and waits for it. */
	protected static void runSerially(Runnable work) throws InterruptedException {
		CountDownLatch handled = new CountDownLatch(1);
		BylCore.CurrentDisplay.callSerially(() -> {
			try {
				work.run();
			} finally {
				handled.countDown();
			}
		});
		// Fails the test if the event thread hasn't run the work within 10 seconds.
		assertTrue(handled.await(10, TimeUnit.SECONDS));
	}

	/** Opens the areas list from the main list. */
	protected static BylAreaList openAreas() throws InterruptedException {
		// Row 0 of the main list is Areas.
		select(0);
		return (BylAreaList) waitFor(BylAreaList.class);
	}

	protected static String rows(List list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.getString(i)).append(';');
		}
		return sb.toString();
	}

	/** Stores an area as the program does and loads the areas as at start. */
	protected static void storeArea(String text, String id, int value) throws Exception {
		// The empty record id makes the area a new record; reloading refills BylCore.Areas as at
		// start.
		new BylArea(BylCore.EMPTY_RECORD_ID, text, id, value).insertIntoDatabase();
		BylCore.loadAreasFromDatabase();
	}

	/** The stored areas as "Text=Value;", highest value first. */
	protected static String storedAreas() throws Exception {
		RecordStore store = RecordStore.openRecordStore(BylCore.AreasStoreName, true);
		try {
			StringBuffer sb = new StringBuffer();
			// Sorted by the program's own area comparator; no live updates are needed for one
			// pass.
			RecordEnumeration records = store.enumerateRecords(null, new BylAreaRecordComparator(), false);
			while (records.hasNextElement()) {
				BylArea area = new BylArea(records.nextRecord());
				sb.append(area.Text).append('=').append(area.Value).append(';');
			}
			return sb.toString();
		} finally {
			store.closeRecordStore();
		}
	}

	protected static void writeFile(File file, String text) throws Exception {
		// Creates the drive and subfolders, so tests can write into ones not made yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Written as ISO-8859-1, the charset the export is read back with.
			out.write(text.getBytes("ISO-8859-1"));
		} finally {
			out.close();
		}
	}
}
