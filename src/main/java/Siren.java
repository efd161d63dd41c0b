import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Siren extends MIDlet implements CommandListener {
    //  The display for this MIDlet

    static Display display;
    /**
     * Index that showAbout gets from about.append for the logo item; the aboutBackCmd branch
     * deletes the item by it.
     */
    int imindex;
    /**
     * Index of the text item appended to the about form by showAbout, deleted again by the
     * aboutBackCmd branch.
     */
    int copyindex;
    /**
     * Assigned in the MyCanvas constructor and compared by identity in both command listeners, so
     * both react to the same Exit object.
     */
    Command exit;
    /**
     * Built with this midlet, the display and the Register form; promptAndSend delegates the
     * actual sending to it.
     */
    SMSSender sender;
    private Command exitCommand = new Command("Exit", Command.EXIT, 2);
    private Command backCommand = new Command("Back", Command.BACK, 2);
    private Command SaveCommand = new Command("Save", Command.SCREEN, 5);
    Command sendCommand = new Command("Send", Command.OK, 1);
    static Command aboutCommand = new Command("About", Command.SCREEN, 2);
    static Command helpCommand = new Command("Help", Command.SCREEN, 2);
    Command aboutBackCmd = new Command("Back", Command.BACK, 1);
    Command BackCmd = new Command("Back", Command.BACK, 1);
    Command SmsCmd = new Command("Set Mobile Number", Command.OK, 1);
    Command smsBackCmd = new Command("Back", Command.BACK, 1);
    Form about;
    private Command stopCommand;
    private Command SaveCmd;
    /**
     * Holds one siren at a time: keyRepeated closes the old player before creating the next, and
     * the stop paths call stop on it. It is null until the first long press.
     */
    Player player;
    /**
     * Resource stream of the current WAV file, handed to Manager.createPlayer.
     */
    InputStream in;
    int index;
    Form form;
    Siren midlet;
    static TextField srch;
    Alert errorMessageAlert;
    TextField userName = new TextField("Key:", "", 50, TextField.ANY); // key is at most 50 characters
    /**
     * Set by openRMS and used only between an openRMS and the matching closeRMS.
     */
    RecordStore rs = null;
    /**
     * Name of the store that holds the saved mobile number; writeRMS adds only to an empty store,
     * so it holds at most one record.
     */
    static final String RECORD_STORE = "81num";
    /**
     * Runs AlarmTimer every 100 ms while a siren is active; it must be cancelled together with
     * stopping the player, or the next tick would start playback again.
     */
    private Timer toneTimer;
    /**
     * Cancelled and replaced each time the application hides itself, so no more than one such
     * timer is kept.
     */
    private Timer hideTimer;
    private RestoreTimer hideTask;
    private AlarmTimer alarmTask;
    static MyCanvas canvas;
    private static final int TOPLEFT = Graphics.TOP | Graphics.LEFT;
    private static final int CENTERED = Graphics.TOP | Graphics.HCENTER;
    String destinationAddress;
    /**
     * Taken from the player in playFromResource; stays null when the device offers no volume
     * control.
     */
    VolumeControl volumeControl;
    /**
     * Opened by run for each emergency text and closed there; pauseApp closes it too.
     */
    MessageConnection smsconn;
    int vol;

    public Siren() {
        // Obtained in the constructor, not only in startApp, because the MyCanvas constructor
        // below may show an alert through it.
        display = Display.getDisplay(this);
        form = new Form("Register");
        about = new Form("About");
        // Used by promptAndSend to report a rejected number; the 5000 ms timeout then returns to
        // the form.
        errorMessageAlert = new Alert("SMS", null,
                null, AlertType.ERROR);
        errorMessageAlert.setTimeout(5000);
        srch = new TextField("", "", 30, TextField.ANY);
        sender = new SMSSender(this, display, form);
        // Built last: the MyCanvas constructor uses display when the image fails to load. It also
        // assigns exit, stopCommand and SaveCmd, which stay null until then.
        canvas = new MyCanvas(this, this);
    }

    public void exit() {
        // Stops playback before notifyDestroyed, since the platform does not call destroyApp
        // itself after notifyDestroyed.
        destroyApp(false);
        notifyDestroyed();

    }

    /**
     * The unconditional flag is not used. Before the first siren both player and toneTimer are
     * null; the resulting NullPointerException is swallowed by the shared catch.
     */
    public void destroyApp(boolean unconditional) {
        try {
            player.stop();
            toneTimer.cancel();
        } catch (Exception e) {
        }
    }

    public void pauseApp() {
        // One catch covers all three steps, so the first one that throws ends the sequence: the
        // siren and its timer stop first, before smsconn, which is null until an SMS is sent.
        try {
            player.stop();
            toneTimer.cancel();
            smsconn.close();
            System.out.println("App paused.");
        } catch (Exception e) {
        }
    }

    /*
     * Function for closing the application
     */
    public void exitMIDlet() {
        destroyApp(false);
        notifyDestroyed();

    }

    public void startApp() {
        // Re-read on every start, including a resume after pauseApp.
        display = Display.getDisplay(this);
        // On resume after pauseApp the form is already built and the screen stays as it was.
        if (form.size() > 0) {
            return;
        }
        // Reached only on the first start, when the form is still empty, so the field and commands
        // are added once.
        form.append(userName);
        form.addCommand(exitCommand);

        form.addCommand(sendCommand);

        form.setCommandListener(this);
        try {
            promptAndSend();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {

        // Both Exit commands end the MIDlet: exit is the canvas one created by MyCanvas,
        // exitCommand the one on the Register form.
        if (c == exit || c == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        } else if (c == backCommand) {   //front page


            display.setCurrent(canvas);
        }

    }

    /*
     * Functions for Rms
     */
    public void openRMS() {
        try {
            rs = RecordStore.openRecordStore(RECORD_STORE, true);


        } catch (Exception e) {
            System.out.println("error1");
        }
    }

    /**
     * MIDP counts opens per store and only really closes it when closeRecordStore has been called
     * as often as openRecordStore, so every openRMS needs this matching call.
     */
    public void closeRMS() {
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
            db(e.toString());
        }
    }

    /**
     * listRecordStores returns null when this suite has no stores, so there is nothing to delete.
     * deleteRecordStore throws while the store is still open, which is why callers run closeRMS
     * first.
     */
    public void deleteRMS() {
        if (RecordStore.listRecordStores() != null) {
            try {
                RecordStore.deleteRecordStore(RECORD_STORE);
            } catch (Exception e) {
                System.out.println("innn");
                db(e.toString());

            }
        }
    }

    /**
     * The store must already be open. A record is added only when the store is empty, so a second
     * Save shows a 1 s error alert and keeps the first number; the first record of a new store
     * gets id 1, which is what run reads.
     */
    public void writeRMS(String item) {

        byte[] buffer = item.getBytes();
        try {
            if (rs.getNumRecords() == 0) {
                rs.addRecord(buffer, 0, buffer.length);
                Alert msg = new Alert("", "Mobile Number Saved. ", null, null);
                msg.setTimeout(Alert.FOREVER);
                display.setCurrent(msg);
                System.out.println("Writing record: " + item);
            } else {
                Alert msg = new Alert("", "Number already Saved.", null, AlertType.ERROR);
                msg.setTimeout(1000);
                display.getDisplay(this).setCurrent(msg);

            }
        } catch (Exception e) {
            System.err.println("error" + e.toString());
        }
    }

    /**
     * Logs every record for debugging while the store is open. getRecord throws when a record is
     * longer than the 50-byte buffer; numbers from the 20-character field fit.
     */
    public void readRMS() {
        try {
            byte[] buffer = new byte[50];
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(bais);

            // Walks ids 1 to getNumRecords, which matches the store as written here, with one
            // record of id 1.
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                rs.getRecord(i, buffer, 0);
                System.out.println("Record #" + i);

                // Prints the byte count that getRecord returns, not the record text.
                System.out.println("" + rs.getRecord(i, buffer, 0));
                bais.reset();



            }
            bais.close();
            dis.close();


        } catch (Exception e) {
            db(e.toString());
        }
    }

    private void db(String string) {
        System.err.println("Msg: " + string);
    }

    /**
     * Called by AlarmTimer on every 100 ms tick. realize, prefetch and start return at once when
     * the player is already in or past that state, so a playing siren is not interrupted by the
     * repeated calls.
     */
    private void playFromResource() {
        try {
            player.realize();



            // Increase the volume
            volumeControl =
                    (VolumeControl) player.getControl("VolumeControl");

            // Volume control is optional in MMAPI; 100 is the top of its 0–100 scale.
            if (volumeControl != null) {
                volumeControl.setLevel(100);
            }

            // Play the media
            player.prefetch();
            player.start();
        } catch (Exception err) {
            System.out.println("" + err);
        }



    }
//key of SMS

    public StringBuffer KeyGen(StringBuffer imsi, String p[]) {
        StringBuffer encry = new StringBuffer(40);
        encry.append(imsi);
        if (imsi.length() == 15) {
            char x[] = {'B', 'V', '3', '5', 'Z', 'M', 'M', '3', 'A', 'P'};
            int arr[] = new int[20];
            int total = 0, total1 = 0, s = 0, t = 0, k, f;

            for (int i = 0; i < imsi.length(); i++) {
                total += ((int) imsi.charAt(i) - 48);
                arr[i] = ((int) imsi.charAt(i) - 48);
                if (((i + 1) % 2) != 0) {
                    total1 += ((int) imsi.charAt(i) - 48);
                }
            }
            s = total % ((arr[2]) + 2);
            t = total1 % ((arr[4]) + 2);
            for (int i = 0; i < imsi.length(); i++) {
                if (((i + 1) % 2) == 0) {
                    arr[i] += t;

                } else {
                    arr[i] += s;
                }
            }
            int j = 0;
            for (int i = 0, n = 0; i < imsi.length(); i++) {

                if (i % 4 == 3) {
                    encry.insert(n, p[arr[i]]);
                    n += 3;
                } else {
                    if (arr[i] >= 10) {
                        k = arr[i] - 10;
                        encry.setCharAt(n, x[k]);
                    } else {
                        f = (arr[i]) + 48;
                        encry.setCharAt(n, (char) f);
                    }
                    n++;
                }

                j = n;

            }
            encry.delete(j, encry.length());
            for (int i = 1; i < 20; i++) {
                if (((i + 1) % 3) == 0) {
                    char k1 = encry.charAt(i);
                    encry.setCharAt(i, encry.charAt(i + 1));
                    encry.setCharAt(i + 1, k1);
                }
            }

        }
        return encry;
    }

    /**
     * The number is fixed in code; on failure the alert is shown and the display then returns to
     * the Register form.
     */
    private void promptAndSend() {
        // Check phone number.
        String phone = "+15550100123";
        if (!isValidPhoneNumber(phone)) {
            errorMessageAlert.setString("Invalid phone number.");
            display.setCurrent(errorMessageAlert, form);
            return;
        }
        sender.promptAndSend("sms" + "://" + phone);
    }

    /**
     * Check that the phone number is valid. For simplicity, the phone number
     * must consist only of digits with an optional "+" (plus sign) at the
     * beginning. Spaces or punctuation marks will not be included in the phone
     * numbers.
     *
     * @param phone the phone number
     * @return true if the passed phone number string is a valid phone number,
     * false otherwise.
     */
    private static boolean isValidPhoneNumber(String phone) {
        char chars[] = phone.toCharArray();

        // Reject an empty string.
        if (chars.length == 0) {
            return false;
        }

        // Allow the first character to be a plus sign.
        int start = 0;
        // A lone '+' is accepted: start becomes 1, the loop over a length-1 array runs zero times
        // and the method returns true.
        if (chars[0] == '+') {
            start = 1;
        }

        // Check each character of the phone number.
        for (int i = start; i < chars.length; i++) {
            if (!Character.isDigit(chars[i])) {
                return false;
            }
        }

        return true;
    }

    //ALERT DIALOG
    public void alert() {
        // Shown for 1 s, after which the display returns to the main canvas.
        Alert msg = new Alert("", "Plese stop the Siren", null, AlertType.ERROR);
        msg.setTimeout(1000);
        display.getDisplay(this).setCurrent(msg, canvas);

    }

    /**
     * TimerTask that makes each timer tick call playFromResource; being static, it needs the
     * midlet passed in.
     */
    private static class AlarmTimer extends TimerTask {

        private final Siren midlet;

        private AlarmTimer(Siren midlet) {
            this.midlet = midlet;
        }

        public final void run() {
            // Runs on the Timer's own thread, not the UI thread.
            midlet.playFromResource();
        }
    }

    /**
     * TimerTask that puts the main canvas back on screen when run.
     */
    private static class RestoreTimer extends TimerTask {

        private final Siren midlet;

        private RestoreTimer(Siren midlet) {
            this.midlet = midlet;
        }

        public final void run() {
            // Uses the static display and canvas, so the midlet field is not needed here.
            display.setCurrent(canvas);
        }
    }

    /**
     * Main screen of the siren. It listens to its own commands and to those of the number form,
     * the help form and the about form, and runs on a separate thread to send the emergency text
     * so the blocking network call stays off the event thread.
     */
    static class MyCanvas extends Canvas implements CommandListener, Runnable {

        private Siren midlet;
        boolean sirenReady;
        boolean powerReady;
        private Image image;
        Form setsms;
        TextField mobileNumberField;
        Command deleteCommand;
        Command hideCommand;
        private final Siren midlet2;

        /**
         * Both arguments are the same instance, passed from the Siren constructor; midlet is used
         * only for exitMIDlet and midlet2 for everything else.
         */
        public MyCanvas(Siren midlet2, Siren midlet) {
            this.midlet2 = midlet2;
            sirenReady = true;
            powerReady = true;
            image = null;
            setsms = new Form("");
            mobileNumberField = new TextField("Enter Mobile Number:", "", 20,
                    TextField.NUMERIC);
            this.midlet = midlet;
            try {
                // On failure image stays null and a modal alert reports it.
                image = Image.createImage("/danger.png");

            } catch (Exception err) {
                Alert a = new Alert("Failure", "Can't open image file.",
                        null, null);
                a.setTimeout(Alert.FOREVER);
                display.setCurrent(a);
            }
            // These commands are stored on the outer midlet so that Siren.commandAction and this
            // listener compare against the same objects.
            midlet2.exit = new Command("Exit", Command.EXIT, 1);
            midlet2.stopCommand = new Command("Stop", Command.OK, 1);
            hideCommand = new Command("Hide", Command.OK, 1);
            midlet2.SaveCmd = new Command("Save", Command.OK, 1);
            deleteCommand = new Command("Delete", Command.OK, 1);

            addCommand(hideCommand);
            addCommand(midlet2.stopCommand);
            addCommand(aboutCommand);
            addCommand(helpCommand);
            addCommand(midlet2.SmsCmd);
            addCommand(midlet2.exit);
            setCommandListener(this);
            // The number form: a NUMERIC field of up to 20 characters with Save, Back and Delete,
            // all handled by this canvas.
            setsms.append(mobileNumberField);
            setsms.addCommand(midlet2.SaveCmd);
            setsms.addCommand(midlet2.smsBackCmd);
            setsms.addCommand(deleteCommand);
            setsms.setCommandListener(this);


        }

        public void paint(Graphics g) {

            // Clears the whole canvas to white before drawing.
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());

            // The anchor places the image centre at the canvas centre.
            g.drawImage(image, (getWidth() / 2), (getHeight() / 2),
                    Graphics.HCENTER | Graphics.VCENTER);

        }

        // '*' or '#' stops a playing siren
        protected void keyPressed(int keyCode) {
            if (keyCode == -11) {
                display.setCurrent(canvas);

            } else {
                if ((keyCode == KEY_STAR || keyCode == KEY_POUND)) {
                    try {

                        System.out.println("press:" + keyCode);

                        try {

                            System.out.println("inn2:");

                            // Only a playing siren is stopped. Before any long press, player is
                            // null and the inner catch absorbs it.
                            if (midlet2.player.getState() == Player.STARTED) {
                                try {
                                    midlet2.player.stop();

                                    midlet2.toneTimer.cancel();
                                } catch (Exception ex) {
                                    System.out.println("e" + ex);
                                }
                                display.setCurrent(canvas);
                            }


                        } catch (NullPointerException ex) {

                            System.out.println("e1" + ex);
                        }

                    } catch (Exception ex) {
                        System.out.println("e3" + ex);
                    }
                }
            }
        }

        protected void keyReleased(int keyCode) {
            try {
                System.out.println("RElstarte:" + midlet2.player.getState());
                // A player is prefetched once stopped or finished. Releasing a key while no siren
                // plays clears both flags and hides the application.
                if (midlet2.player.getState() == Player.PREFETCHED) {
                    System.out.println("inn");
                    if (!powerReady) {
                        sirenReady = true;
                        powerReady = true;
                    }
                    if (!sirenReady) {
                        powerReady = true;
                        sirenReady = true;
                    }
                    // Cancelling first leaves at most one hide timer alive.
                    if (midlet2.hideTimer != null) {
                        midlet2.hideTimer.cancel();
                    }
                    midlet2.hideTimer = new Timer();
                    midlet2.hideTask = new RestoreTimer(midlet2);

                    // In MIDP, setCurrent(null) is a request to move the application into the
                    // background.
                    display.setCurrent(null);
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Long '*' sets powerReady false, and long '#' sets sirenReady false. Each siren needs both
         * flags true to start, so repeat events while a key is held, or the other key, cannot start
         * a second siren.
         */
        protected void keyRepeated(int keyCode) {
            try {
                System.out.println("inn3:");

                // Example: the first repeat of a long '*' finds both flags true, clears powerReady
                // and starts the siren; later repeats fail this test, and a long '#' passes its
                // own test but fails the inner powerReady checks.
                if (powerReady && (keyCode == KEY_STAR)) {

                    System.out.println("rep:" + keyCode);


                    if (sirenReady) {
                        powerReady = false;
                        try {
                            // Releases the previous siren's player, which is stopped by now.
                            if (midlet2.player != null) {
                                midlet2.player.close();
                            }
                            // Any failure here is swallowed; the timer below is scheduled anyway.
                            midlet2.in = getClass().getResourceAsStream("/siren.wav");
                            midlet2.player = Manager.createPlayer(midlet2.in, "audio/x-wav");

                        } catch (Exception err) {
                        }

                        System.out.println("innn");
                        midlet2.toneTimer = new Timer();
                        midlet2.alarmTask = new AlarmTimer(midlet2);
                        // First tick after 100 ms, then every 100 ms, each calling
                        // playFromResource.
                        midlet2.toneTimer.schedule(midlet2.alarmTask, 100, 100L);

                        // Brings the canvas back to the front in case an alert or form was
                        // showing.
                        display.setCurrent(canvas);

                    }



                    // sirenReady is not changed by the block above, so this check passes whenever
                    // the siren was just started.
                    if (sirenReady) {
                        try {

                            // openRecordStore returns the same object for the same name and counts
                            // opens, so this closeRMS and the thread's own open and close can
                            // interleave without closing the store while run reads it.
                            midlet2.openRMS();
                            if (midlet2.rs.getNumRecords() > 0) {
                                new Thread(this).start();
                            } else {
                                Alert msg = new Alert("", "Please Set and Save Mobile Number. ", null, null);
                                msg.setTimeout(Alert.FOREVER);
                                // Without a saved number no thread is started; the siren keeps
                                // playing and the alert returns to the canvas when dismissed.
                                display.getDisplay(midlet2).setCurrent(msg, canvas);
                            }

                            midlet2.closeRMS();
                        } catch (Exception ex) {
                        }
                    }

                }

                // Mirror of the '*' branch for the second sound: it clears sirenReady and loads
                // the other WAV resource.
                if (sirenReady && (keyCode == KEY_POUND)) {

                    if (powerReady) {

                        sirenReady = false;
                        try {
                            // Releases the previous siren's player, which is stopped by now.
                            if (midlet2.player != null) {
                                midlet2.player.close();
                            }
                            midlet2.in = getClass().getResourceAsStream("/powercall.wav");
                            midlet2.player = Manager.createPlayer(midlet2.in, "audio/x-wav");

                        } catch (Exception err) {
                        }

                        midlet2.toneTimer = new Timer();
                        midlet2.alarmTask = new AlarmTimer(midlet2);
                        midlet2.toneTimer.schedule(midlet2.alarmTask, 100, 100L);
                        display.setCurrent(canvas);
                    }



                    // powerReady is still true here exactly when the siren above was started, so
                    // the number check and sending follow only that start.
                    if (powerReady) {
                        try {
                            midlet2.openRMS();
                            if (midlet2.rs.getNumRecords() > 0) {
                                new Thread(this).start();
                            } else {
                                Alert msg = new Alert("", "Please Set and Save Mobile Number.", null, null);
                                msg.setTimeout(Alert.FOREVER);
                                display.getDisplay(midlet2).setCurrent(msg, canvas);
                            }
                            midlet2.closeRMS();
                        } catch (Exception ex) {
                        }
                    }

                }
            } catch (Exception ex) {
            }


        }


        /*
         * About section
         */
        public void showAbout() {
            midlet2.about.removeCommand(midlet2.aboutBackCmd);
            if (display.numColors() > 1) {


                String name = "/logo.png";
                if (display.isColor() == true) {
                    name = "/logo.png";
                } else {
                    name = "/logo.png";
                }


                Image ima;

                try {
                    ima = Image.createImage(name);
                    midlet2.imindex = midlet2.about.append(new ImageItem(null, ima, ImageItem.LAYOUT_CENTER, null));

                } catch (IOException ex) {
                }
            }

            midlet2.copyindex = midlet2.about.append("Siren\nVersion 1.0\nby\nwww.vendor.example");
            midlet2.about.addCommand(midlet2.aboutBackCmd);
            midlet2.about.setCommandListener(this);
            display.setCurrent(midlet2.about);


        }

        //Command listeners----------------------------------------------------------------   
        public void commandAction(Command c, Displayable s) {

            // Commands from the canvas, the number form, the help form and the about screen all
            // arrive here and are told apart by identity.
            if (c == midlet2.exit) {
                midlet.exitMIDlet();
            } else if (c == hideCommand) {

                // Same hiding steps as keyReleased: at most one hide timer is kept and the
                // application is sent to the background.
                if (midlet2.hideTimer != null) {
                    midlet2.hideTimer.cancel();
                }
                midlet2.hideTimer = new Timer();
                midlet2.hideTask = new RestoreTimer(midlet2);

                display.setCurrent(null);

            } else if (c == midlet2.stopCommand) {
                // Setting both flags back to true lets the next long press start a siren again.
                if (!powerReady) {
                    sirenReady = true;
                    powerReady = true;
                }
                if (!sirenReady) {
                    powerReady = true;
                    sirenReady = true;
                }
                // Both steps are needed: a stopped player goes back to PREFETCHED, and without
                // cancelling toneTimer the next tick would start it again. Before the first siren
                // player is null and the catch absorbs it.
                try {
                    midlet2.player.stop();
                    midlet2.toneTimer.cancel();
                } catch (Exception ex) {

                }
            } else if (c == aboutCommand) {

                // The AboutDisplay constructor makes itself the current screen.
                new AboutDisplay(midlet2);

            } else if (c == midlet2.aboutBackCmd) {
                midlet2.about.delete(midlet2.copyindex);
                midlet2.about.delete(midlet2.imindex);
                display.setCurrent(canvas);
            } else if (c == helpCommand) {

                String about = "-: About Siren :-\n" + "    Siren is a smart "
                        + "software from which user can sound an alert like "
                        + "Police siren and Ambulance siren and can send an "
                        + "SMS in a emergency , using single key press.\n \n"
                        + "How to use? \n"
                        + "Just "
                        + "follow the steps given below.\n"
                        + " First open your application.Press long '*'(up to 2"
                        + " Sec.) key for Police siren or Press long '#'(up to"
                        + " 2 Sec.) key for Ambulance siren.After pressing long"
                        + " '*' or long '#' application will display a message "
                        + "for sending the sms to predefined no.Select 'Yes' "
                        + "if you want to send an sms otherwise select 'No'."
                        + "If you want to stop the siren just click '*' or '#'."
                        + "Use Option 'Set mobile no'to set your friends "
                        + "mobile number or any one of your family.\n     "
                        + " After downloading the jar file Install the "
                        + "application.Lauch the application.You will get a "
                        + "screen with 'Send' and 'Exit' button.Press 'Send' "
                        + "button which ask confirmation to Send SMS."
                        + "After confirmation you will be reverted back with a "
                        + "Registration Code which you have to enter in "
                        + "Registration Key box, then press Reigister Button. "
                        + "Please note that this Code is case sensitive. ";

                // A new form is built on every Help command; its Back is backCommand, handled by
                // this listener and not by Siren.commandAction.
                final Form helpForm = new Form("Help");
                helpForm.append(about);
                helpForm.removeCommand(midlet2.backCommand);
                helpForm.addCommand(midlet2.backCommand);
                helpForm.setCommandListener(this);
                display.setCurrent(helpForm);
            } else if ((c == midlet2.backCommand) || (c == midlet2.smsBackCmd)) {
                // Back from the help form or from the number form returns to the siren screen.
                display.setCurrent(canvas);
            } else if (c == midlet2.SmsCmd) {

                // Prefills the field with the saved number before showing the form; the loop sets
                // the field once per record, so the last record wins, and with at most one record
                // that is the saved number.
                midlet2.openRMS();
                try {

                    // 50 bytes holds any number from the 20-character field.
                    byte[] buffer = new byte[50];
                    System.out.println("innn");
                    System.out.println("innn2::" + midlet2.rs.getNumRecords());
                    for (int i = 1; i <= midlet2.rs.getNumRecords(); i++) {
                        int num = midlet2.rs.getRecord(i, buffer, 0);
                        System.out.println("No:" + new String(buffer, 0, num));
                        mobileNumberField.setString(new String(buffer, 0, num));
                    }
                } catch (Exception err) {

                    System.out.println("" + err);
                }
                midlet2.closeRMS();

                display.setCurrent(setsms);
            } else if (c == midlet2.SaveCmd) {
                // writeRMS and readRMS both need the store open, so it is opened first and closed
                // on both branches.
                midlet2.openRMS();
                if (mobileNumberField.getString().length() > 0) {
                    midlet2.writeRMS(mobileNumberField.getString());
                    midlet2.readRMS();

                    midlet2.closeRMS();

                } else {

                    Alert msg = new Alert("", "Please enter Mobile Number."
                            , null, null);
                    msg.setTimeout(Alert.FOREVER);
                    display.setCurrent(msg);
                    midlet2.closeRMS();
                }

            } else if (c == deleteCommand) {
                // The field is taken as the sign that a number exists, since the Set Mobile Number
                // command loads it from the store.
                if (mobileNumberField.getString().length() > 0) {
                    midlet2.openRMS();
                    midlet2.readRMS();
                    // Closed before deleteRMS because deleteRecordStore throws on an open store.
                    // The next openRMS then creates an empty store, so the siren paths report that
                    // no number is set until one is saved again.
                    midlet2.closeRMS();
                    midlet2.deleteRMS();
                    mobileNumberField.setString("");

                    Alert msg = new Alert("", "Mobile Number deleted. ", null, null);
                    msg.setTimeout(3000);
                    display.getDisplay(midlet2).setCurrent(msg, setsms);
                } else {
                    Alert msg = new Alert("", "Mobile number not present.", null, null);
                    msg.setTimeout(3000);
                    display.getDisplay(midlet2).setCurrent(msg, setsms);
                }

            }



        }

        //---------------------BEGIN RUN---------------------------------------
        public void run() {
            // Runs on the thread started by keyRepeated after a number was found.
            try {
                try {

                    midlet2.openRMS();

                    // Record 1 is the saved number: it was added to an empty store, and deleting
                    // the store restarts ids, so a re-saved number is again record 1.
                    byte[] buffer = new byte[midlet2.rs.getRecordSize(1)];
                    int num1 = midlet2.rs.getRecord(1, buffer, 0);
                    System.out.println("Rec1#:" + new String(buffer, 0, num1));


                    midlet2.smsconn = (MessageConnection) Connector.open("sms" + "://" + new String(buffer, 0, num1));
                    TextMessage txt = (TextMessage) midlet2.smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
                    txt.setPayloadText("RUSH.IMMEDIATE HELP REQUIRED!");

                    // send blocks until the message is handed over, which is why this runs on its
                    // own thread.
                    midlet2.smsconn.send(txt);

                } catch (Throwable err) {
                    System.out.println("Send caught: " + err);
                    Alert msg = new Alert("", "Emergency SMS not sent.", null, AlertType.ERROR);
                    msg.setTimeout(Alert.FOREVER);
                    display.getDisplay(midlet2).setCurrent(msg, canvas);
                }
                if (midlet2.smsconn != null) {
                    try {
                        midlet2.smsconn.close();
                    } catch (IOException err) {
                        Alert msg = new Alert("", "e7" + err, null, null);
                        msg.setTimeout(Alert.FOREVER);
                        display.getDisplay(midlet2).setCurrent(msg);
                    }
                }
                // Balances the openRMS at the top of run, also when sending failed, since that
                // failure is caught by the inner catch.
                midlet2.closeRMS();
            } catch (Exception ex) {
                Alert alert = new Alert("", "e15" + ex, null, null);
                alert.setTimeout(Alert.FOREVER);
                display.getDisplay(midlet2).setCurrent(alert);

            }
        }//----------------------------------------END RUN---------------

    }

    /**
     * About screen drawn on a canvas: it makes itself current when constructed, draws the logo and
     * four centred text lines, and its Back command returns to the siren canvas.
     */
    private static class AboutDisplay extends Canvas implements CommandListener {

        private int fontHeight;
        private int mode;
        private Command backCommand;
        Image image;
        private final Siren midlet;

        private AboutDisplay(Siren midlet) {
            this.midlet = midlet;
            mode = 0;
            backCommand = new Command("Back", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
            // The bold medium system font's height sets the line pitch used by _line.
            fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                    Font.SIZE_MEDIUM).getHeight();
            display.setCurrent(this);
        }

        public void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            int hw = w / 2;

            // White background.
            g.setColor(255, 255, 255);

            g.fillRect(0, 0, w, h);

            if (mode == 0) {
                // Black text.
                g.setColor(0, 0, 0);


                // The logo is loaded on the first paint and kept for later repaints.
                if (image == null) {
                    try {
                        image = Image.createImage("/logo.png");
                    } catch (IOException ex) {
                        // If loading fails, the message is drawn at the top left and painting ends
                        // there.
                        g.setColor(0x00000000);
                        g.drawString("Failed to load image!", 0, 0, TOPLEFT);
                        return;
                    }
                }

                g.drawImage(image, 0, 0, TOPLEFT);
                g.drawString("Siren", hw, _line(4), CENTERED);
                g.drawString("Version 1.0", hw, _line(5), CENTERED);
                g.drawString("by", hw, _line(6), CENTERED);
                g.drawString("www.vendor.example", hw, _line(7), CENTERED);
                g.setColor(0xFFFF0000);
            }
        }

        public int _line(int l) {
            return 5 + (fontHeight * l);
        }

        public void commandAction(Command c, Displayable s) {
            // Only its own Back command is added, so this is the only action it handles.
            if (c == backCommand) {

                display.setCurrent(canvas);
            }
        }
    }


}
