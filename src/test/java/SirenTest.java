import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Drives Siren in MicroEmulator's headless runtime, as a user does through screens and keys. */
public class SirenTest {

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        PrintStream console = System.out;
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
        synchronized (printed) {
            printed.reset();
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Siren"});
        siren = (Siren) MIDletBridge.getCurrentMIDlet();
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

    private static List<String> commands() {
        List<String> labels = new ArrayList<>();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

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
        waitFor(() -> screen() instanceof Alert && ((Alert) screen()).getString().trim().equals(text));
    }

    // R1-R5: the registration screen

    @Test
    public void launchShowsRegisterFormWithRandomCode() {
        assertEquals("Register", screen().getTitle());
        assertEquals(List.of("Send", "Exit"), commands());
        assertTrue(siren.sender.arry.toString().matches("[A-Za-z0-9]{15}"));
    }

    private void send() {
        command("Send");
        waitFor(() -> output().contains("SMS to sms://+15550100123: "));
    }

    @Test
    public void sendTextsCodeAndSerialToVendorAndAsksForKey() {
        String code = siren.sender.arry.toString();
        send();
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
        waitForAlert("Key Failed");
        display().setCurrent(siren.sender.form);
        waitFor(() -> screen() == siren.sender.form);
        SMSSender.userName.setString("ABCDEFGHIJKLMNOPQRSTU");
        command("Register");
        waitForAlert("Key Failed");
        assertEquals("", SMSSender.userName.getString());
    }

    @Test
    public void backRemovesKeyField() {
        send();
        command("Back");
        waitFor(() -> commands().equals(List.of("Send", "Exit")));
        assertEquals(0, ((Form) screen()).size());
    }

    @Test
    public void exitEndsMidlet() {
        command("Exit");
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Siren));
    }
}
