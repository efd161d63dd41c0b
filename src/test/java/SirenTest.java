/*
 * Launches the Siren MIDlet in MicroEmulator's headless runtime with in-memory record stores, then
 * drives it through its screens' commands and key events and checks titles, command lists, alerts,
 * player states and sent text messages. Standard output is copied into a shared buffer, and each
 * SMS the MIDlet sends appears there as one "SMS to <address>: <payload>" line. Screen changes and
 * key events are handled on the emulator's own threads, so most checks poll through waitFor, which
 * fails after five seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Drives Siren in MicroEmulator's headless runtime, as a user does through screens and keys. */
public class SirenTest {

    /**
     * Holds everything printed since the last reset in start; the lock on this buffer guards every
     * read, write and reset, because emulator threads print while the test thread reads.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        PrintStream console = System.out;
        // Runs once per class load, so all tests share this stream. Each write is copied into
        // printed and then passed to the original console, so output is still shown. The second
        // argument turns on autoflush.
        System.setOut(new PrintStream(console, true) {
            public void write(byte[] b, int off, int len) {
                synchronized (printed) {
                    printed.write(b, off, len);
                }
                super.write(b, off, len);
            }
        });
    }

    private Siren siren;

    @Before
    public void start() {
        // Clearing first keeps a previous test's SMS lines from satisfying this test's waits.
        synchronized (printed) {
            printed.reset();
        }
        // Loading Siren through the system class loader makes it the same class the test sees,
        // which the cast below and the direct reads of its fields rely on.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Siren"});
        siren = (Siren) MIDletBridge.getCurrentMIDlet();
        // Tests read screen() at once, so setup waits until the MIDlet has made a first screen
        // current.
        waitFor(() -> screen() != null);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable screen() {
        return display().getCurrent();
    }

    private static String output() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    /**
     * The condition is checked before the clock, so one already true passes at once; otherwise it
     * is polled every 20 ms until 5000 ms have passed. An interrupt is turned into a test failure.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Keeps the order in which the current screen's UI lists its commands, because tests compare
     * whole lists.
     */
    private static List<String> commands() {
        List<String> labels = new ArrayList<>();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

    /**
     * Acts like pressing a soft key: the first command with this label goes to the display's
     * commandAction together with the current screen. An unknown label fails and lists the labels
     * that exist.
     */
    private static void command(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, screen());
                return;
            }
        }
        throw new AssertionError("no command " + label + " in " + commands());
    }

    private static void waitForAlert(String text) {
        // Alert text is trimmed before comparing, so surrounding whitespace does not matter.
        waitFor(() -> screen() instanceof Alert && ((Alert) screen()).getString().trim().equals(text));
    }

    // The registration screen

    @Test
    public void launchShowsRegisterFormWithRandomCode() {
        assertEquals("Register", screen().getTitle());
        assertEquals(List.of("Send", "Exit"), commands());
        // The registration code must be exactly 15 letters or digits.
        assertTrue(siren.sender.arry.toString().matches("[A-Za-z0-9]{15}"));
    }

    private void send() {
        command("Send");
        // Waits only for the vendor-address prefix, because the payload holds the random code.
        waitFor(() -> output().contains("SMS to sms://+15550100123: "));
    }

    @Test
    public void sendTextsCodeAndSerialToVendorAndAsksForKey() {
        String code = siren.sender.arry.toString();
        send();
        // The payload is the code, a newline, "Siren:" and the serial code; println adds the final
        // newline.
        waitFor(() -> output().contains("SMS to sms://+15550100123: " + code + "\nSiren:"
                + siren.sender.serialCode + "\n"));
        assertEquals(21, siren.sender.serialCode.length());
        assertEquals("Key:", ((Form) screen()).get(0).getLabel());
        assertEquals(List.of("Register", "Back"), commands());
    }

    @Test
    public void registerRefusesEmptyAndWrongKey() {
        send();
        command("Register");
        // An empty key is refused with the same alert as a wrong one.
        waitForAlert("Key Failed");
        // The alert covers the form, so the form is brought back before the key is typed.
        show(siren.sender.form);
        SMSSender.userName.setString("ABCDEFGHIJKLMNOPQRSTU");
        command("Register");
        waitForAlert("Key Failed");
        // After a wrong key, the key field is cleared.
        assertEquals("", SMSSender.userName.getString());
    }

    @Test
    public void backRemovesKeyField() {
        send();
        command("Back");
        waitFor(() -> commands().equals(List.of("Send", "Exit")));
        // Back also removes the key field, leaving the form with no items.
        assertEquals(0, ((Form) screen()).size());
    }

    @Test
    public void exitEndsMidlet() {
        command("Exit");
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Siren));
    }

    @Test
    public void resumeAfterPauseKeepsRegistrationCode() throws Exception {
        String code = siren.sender.arry.toString();
        // Calls pause and resume directly; the code must survive them, and sending must still work
        // afterwards.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(code, siren.sender.arry.toString());
        send();
    }

    // The siren screen, behind the licence check

    /** setCurrent is queued: one left queued while the screen is shown would later hide an alert. */
    private static void show(Displayable next) {
        // If next is already current, skip setCurrent; otherwise the wait below could end at once
        // while the queued call is still pending.
        if (screen() != next) {
            display().setCurrent(next);
            waitFor(() -> screen() == next);
        }
    }

    private static void sirenScreen() {
        show(Siren.canvas);
    }

    private static void setMobileNumberForm() {
        sirenScreen();
        command("Set Mobile Number");
        // The Set Mobile Number command opens the form held in Siren.canvas.setsms.
        waitFor(() -> screen() == Siren.canvas.setsms);
    }

    private static void saveNumber(String number) {
        setMobileNumberForm();
        Siren.canvas.mobileNumberField.setString(number);
        command("Save");
        waitForAlert("Mobile Number Saved.");
        // The confirmation alert covers the canvas, so the canvas is shown again before keys are
        // sent.
        sirenScreen();
    }

    /** Key events reach the canvas on MicroEmulator's event thread: waits for a new siren. */
    private Player sounding(Player previous) {
        // Comparing identity with previous tells a fresh player from the old one; with previous
        // null, any started player counts.
        waitFor(() -> siren.player != previous && siren.player.getState() == Player.STARTED);
        return siren.player;
    }

    private Player longPress(int keyCode) {
        // A repeat event stands for holding the key down, which is the long press that sets off a
        // siren.
        display().keyRepeated(keyCode);
        return sounding(null);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void assertStaysStopped(Player player) {
        // A siren counts as stopped once its player is back at PREFETCHED; checking again after
        // 300 ms shows nothing restarted it.
        waitFor(() -> player.getState() == Player.PREFETCHED);
        pause(300);
        assertEquals(Player.PREFETCHED, player.getState());
    }

    @Test
    public void longStarSoundsPoliceSirenAndTextsSavedNumber() {
        saveNumber("5551234");
        longPress(Canvas.KEY_STAR);
        waitFor(() -> output().contains("SMS to sms://5551234: RUSH.IMMEDIATE HELP REQUIRED!\n"));
    }

    @Test
    public void longStarWithoutSavedNumberSendsNoSms() {
        sirenScreen();
        longPress(Canvas.KEY_STAR);
        // No SMS has gone out yet; the 300 ms pause gives the event thread time to send one if it
        // were going to.
        pause(300);
        assertTrue(!output().contains("SMS to"));
    }

    @Test
    public void longPoundSoundsAmbulanceSirenAndBlocksAnotherSiren() {
        saveNumber("5551234");
        Player ambulance = longPress(Canvas.KEY_POUND);
        display().keyRepeated(Canvas.KEY_STAR);
        pause(300);
        assertTrue(ambulance == siren.player);
        String sms = "SMS to sms://5551234: RUSH.IMMEDIATE HELP REQUIRED!";
        // indexOf equal to lastIndexOf means the message occurs at most once, and the next check
        // shows it occurs at all. So the second long press sent no text and, by the identity check
        // above, started no new player.
        assertEquals(output().indexOf(sms), output().lastIndexOf(sms));
        assertTrue(output().contains(sms));
    }

    @Test
    public void shortStarStopsSiren() {
        sirenScreen();
        Player police = longPress(Canvas.KEY_STAR);
        display().keyPressed(Canvas.KEY_STAR);
        assertStaysStopped(police);
    }

    @Test
    public void keyReleaseAfterStopMakesSirensReady() {
        sirenScreen();
        Player police = longPress(Canvas.KEY_STAR);
        display().keyPressed(Canvas.KEY_STAR);
        // Releasing the key after a stop makes the sirens ready again, so a long pound must start
        // a player other than police.
        display().keyReleased(Canvas.KEY_STAR);
        display().keyRepeated(Canvas.KEY_POUND);
        sounding(police);
    }

    @Test
    public void stopCommandStopsSirenAndMakesSirensReady() {
        sirenScreen();
        Player ambulance = longPress(Canvas.KEY_POUND);
        command("Stop");
        assertStaysStopped(ambulance);
        display().keyRepeated(Canvas.KEY_STAR);
        // After Stop, a long star must produce a new player, not restart the ambulance one.
        sounding(ambulance);
    }

    @Test
    public void pauseStopsSiren() {
        sirenScreen();
        Player police = longPress(Canvas.KEY_STAR);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertStaysStopped(police);
    }

    // The siren screen's commands

    private static void commandOnNumberForm(String label, String alert) {
        // The number form is shown first, because an earlier alert may still cover it.
        show(Siren.canvas.setsms);
        command(label);
        waitForAlert(alert);
    }

    @Test
    public void setMobileNumberSavesAndDeletesNumber() {
        setMobileNumberForm();
        Siren.canvas.mobileNumberField.setString("5551234");
        commandOnNumberForm("Save", "Mobile Number Saved.");
        Siren.canvas.mobileNumberField.setString("");
        // Reopening the form reloads the stored number into the field, which was cleared just
        // before.
        setMobileNumberForm();
        assertEquals("5551234", Siren.canvas.mobileNumberField.getString());
        // Saving the number that is already stored gives a different alert from a first save.
        commandOnNumberForm("Save", "Number already Saved.");
        Siren.canvas.mobileNumberField.setString("");
        commandOnNumberForm("Save", "Please enter Mobile Number.");
        Siren.canvas.mobileNumberField.setString("5551234");
        commandOnNumberForm("Delete", "Mobile Number deleted.");
        setMobileNumberForm();
        // After a delete, the reopened form has an empty field, and a second delete reports that
        // no number is stored.
        assertEquals("", Siren.canvas.mobileNumberField.getString());
        commandOnNumberForm("Delete", "Mobile number not present.");
        show(Siren.canvas.setsms);
        command("Back");
        waitFor(() -> screen() == Siren.canvas);
    }

    @Test
    public void aboutShowsAboutScreenAndBack() {
        sirenScreen();
        command("About");
        // The About screen is recognised by its class's simple name.
        waitFor(() -> screen().getClass().getSimpleName().equals("AboutDisplay"));
        command("Back");
        waitFor(() -> screen() == Siren.canvas);
    }

    @Test
    public void helpShowsUsageAndBack() {
        sirenScreen();
        command("Help");
        waitFor(() -> "Help".equals(screen().getTitle()));
        assertTrue(((StringItem) ((Form) screen()).get(0)).getText().startsWith("-: About Siren :-"));
        command("Back");
        waitFor(() -> screen() == Siren.canvas);
    }

    @Test
    public void exitEndsMidletAndStopsSiren() {
        sirenScreen();
        Player police = longPress(Canvas.KEY_STAR);
        command("Exit");
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Siren));
        // Ending the MIDlet must also stop a sounding siren.
        assertStaysStopped(police);
    }
}
