/*
 * Runs a one-time registration gate before the main canvas. promptAndSend reads record 1 of a
 * record store: if it holds "true" the canvas is shown, otherwise a 15-character random code is
 * built and a registration form is shown. On Send, the code and a fixed device string are passed
 * to Siren.KeyGen to get the expected serial, a key field and Register/Back commands are added,
 * and a thread texts the code and serial to the destination. On Register, a matching key writes
 * "true" to the store. The UI thread and the sending thread share the buffers arry, arry1, IMEI
 * and serialCode.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Acts as both the form's command handler and, through run, the body of the thread that sends the
 * message.
 */
public class SMSSender implements CommandListener, Runnable {

	Command sendCommand = new Command("Send", Command.OK, 1);
	RecordStore rs = null;

	static final String RECORD_STORE = "rec63";
	Command backCommand = new Command("Back", Command.BACK, 2);
	Command login = new Command("Register", Command.OK, 2);
	
	Command cancel = new Command("Exit", Command.CANCEL, 2);
	Display display;
	/**
	 * Cleared on the first Send press, so key generation and the form change happen only once per
	 * instance.
	 */
	boolean iner=true;
	boolean smssend;

	String destinationAddress;
	/**
	 * Holds the random registration code: five 3-character chunks, 15 characters once built.
	 */
	StringBuffer arry = new StringBuffer();
	/**
	 * Holds a copy of the serial for the message text and is cleared after each send attempt or on
	 * Back.
	 */
	StringBuffer arry1 = new StringBuffer();
Form mainForm,form;
	Siren mn;int txtindex;
	static TextField userName;
	Displayable backScreen;int indtxt; 
	Displayable sendingScreen;
final StringBuffer IMEI = new StringBuffer(40);
	StringBuffer serialCode = new StringBuffer();

	
	/**Constructor
	 * @param mn  the application to be exited on Exit.
	 * @param display the Display for the application.
	 * @param backScreen the previous screen.
	 */
	public SMSSender(Siren mn, Display display,
			Displayable backScreen) {
		this.mn = mn;
		this.display = display;
		destinationAddress="+10000000000";
		this.backScreen = backScreen;
		this.sendingScreen = sendingScreen;
		form = new Form("Register");
		mainForm = new Form("Settings");
		userName = new TextField("Key:", "", 22, TextField.ANY);
		
		form.addCommand(cancel);
		form.addCommand(sendCommand);
		form.setCommandListener(this);
	}
	

	/**Shows the main canvas if the application is already registered,
	 * otherwise generates a random code and shows the registration form.
	 *@param destinationAddress the address to send to. format is sms://+xxxxxxxxx
	 * where xxx is a phone number.
	 */
	public void promptAndSend(String destinationAddress) {
		// Replaces the default address set in the constructor. run passes this value both to
		// Connector.open and to setAddress.
		this.destinationAddress = destinationAddress;
		boolean inr = true;
System.out.println("in prompt");
		
	
		        if (inr == true) {
		            try {
		    			// If opening failed, rs stays null and the next line throws, which also
		    			// leads to the registration path.
		    			openRMS();
		        		byte[] b = new byte[5];
		          		// create the array to be used for the data received from the recordstore
		        		byte[] data = new byte[rs.getRecordSize(1)];
		        		// read the first record into the array
		        		int len = rs.getRecord(1,data,0);
		        		
		        		System.out.println("Rec1#:"+new String(data,0,len));
		         		// A first record holding anything other than "true" changes no screen.
		         		if(new String(data,0,len).equals("true")){
		    				
		         			Siren.display.setCurrent(Siren.canvas);
		         		}	
		            }
		 
		            catch(Exception e) {
		            	// not registered yet: build the random code and show the registration form
		            	new RandomStringUtils();
		        		// Each pass adds 3 characters, so five passes give the 15-character length
		        		// that commandAction checks.
		        		for(int i=0;i<5;i++){
		        			arry.append(RandomStringUtils.randomAlphanumeric(3));
		        		}
		        	Siren.display.setCurrent(form);
		        	System.out.println(""+e);
		            }
		        }
	}
	
	public void openRMS() {
		try {
			rs = RecordStore.openRecordStore(RECORD_STORE, true);
		} catch (Exception e) {
			System.out.println("error1");
		}
	}
	public void closeRMS() {
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
			db(e.toString());
		}
	}
	/**
	 * Skips deletion when listRecordStores returns null, meaning no record stores exist for the
	 * suite.
	 */
	public void deleteRMS() {
		if (RecordStore.listRecordStores() != null) {
			try {
				RecordStore.deleteRecordStore(RECORD_STORE);
			} catch (Exception e) {
				db(e.toString());
			}

		}
	}
	
	
	/**
	 * addRecord appends a new record. promptAndSend only reads record 1, which is the first record
	 * ever added to the store.
	 */
	public void writeRMS(String state) {
		
		byte[] rec = state.getBytes();	
		
		try {
			
			rs.addRecord(rec, 0, rec.length);
			System.out.println("Writing record: " + state );
			
		}catch (Exception e) {
			System.err.println(e.toString());
		}
		
	}
	
	
	/**
	 * Reads each record into a fixed 50-byte buffer and prints the length that getRecord returns.
	 * A longer record throws, and the error is logged.
	 */
	public void readRMS() {
		try {
			byte[] recData = new byte[50];
			ByteArrayInputStream bais =
				new ByteArrayInputStream(recData);
			DataInputStream dis =
				new DataInputStream(bais);
			for (int i = 1; i <= rs.getNumRecords(); i++){
				rs.getRecord(i, recData, 0);
				System.out.println("Record #" + i);
				System.out.println(rs.getRecord(i, recData, 0));
				bais.reset();
			}
			bais.close();
			dis.close();
		} catch (Exception e) {
			db(e.toString());
		}
	}

	private void db(String string) {
System.err.println("Msg: " + string );		
	}

	/**
	 * The outer try swallows every exception raised by any command.
	 */
	public void commandAction(Command command, Displayable displayable) {try{
	if(command ==cancel){
		mn.exit();
	} 
	else if(command==backCommand)
	{
		form.removeCommand(backCommand);
    	form.removeCommand(login);
    	// txtindex is the position that form.append returned when the key field was added on Send.
    	form.delete(txtindex);
    	IMEI.delete(0, arry1.length());
    	arry1.delete(0, arry1.length());
    	form.addCommand(sendCommand);
    	form.addCommand(cancel);
Siren.display.setCurrent(form);

    	
	}
	else if(command ==sendCommand){ 

		if (iner) {
			iner = false;
			
			IMEI.append("177711735181396");
			
			String[] array = {  "K00","K01", "K02", "K03",
					"K04", "K05", "K06", "K07", "K08", "K09", "K10", "K11", "K12", },A; 
	
			// Example: the code "abcdefghijklmno" splits into "abc", "def", "ghi", "jkl" and
			// "mno". These five pieces come before the 13 fixed entries, so A has 18 elements.
			if(arry.toString().length()==15){

		 String A1 = arry.toString().substring(0, 3);
		 String B = arry.toString().substring(3, 6);
		 String C = arry.toString().substring(6, 9);String d= arry.toString().substring(9, 12);
		 String e = arry.toString().substring(12,15);
			
			System.out.println(""+A1); System.out.println(""+B); System.out.println(""+C);
			System.out.println(""+d); System.out.println(""+e);
			
			String[] A12 = {""+A1,""+B,""+C,""+d,""+e,};
				A = new String[array.length + A12.length];
			
			System.arraycopy(A12, 0, A, 0, A12.length);
		System.arraycopy(array, 0, A, A12.length, array.length);
			
			serialCode = mn.KeyGen(IMEI,A);
	}	
			// On success, the form switches to key entry and the SMS is sent on a separate thread,
			// so the UI is not blocked by the network call.
			if((arry.toString().length()==15)||(userName.getString().length()>0)) {
			
			form.removeCommand(sendCommand);
			form.removeCommand(cancel);
			form.addCommand(login);
			userName.setString("");
			txtindex=form.append(userName);
			form.addCommand(backCommand);
	Siren.display.setCurrent(form);
	Thread r = new Thread(this);
			r.start();
			}
		   else
			 {
				Alert al = new Alert("", "Key Failed", null, AlertType.ERROR);
				al.setTimeout(Alert.FOREVER);
			      Siren.display.setCurrent(al,form);
			 } 
	}}
	
	
		
		if(command==login){
			System.out.println(""+userName.getString().equals("Siren:"+serialCode));
// The entered text must equal the serial from KeyGen exactly, with no prefix.
if(userName.getString().equals(""+serialCode)){
				
			   openRMS();
			   // Writes the flag that promptAndSend later checks, so later launches go straight to
			   // the canvas.
			   writeRMS("true");
			   readRMS();
			   closeRMS();
			        System.out.println("innnnnnnnnnnn");
			        	
			        	serialCode.append("");
						Siren.display.setCurrent(Siren.canvas);
				}else {
					userName.setString("");
					Alert al = new Alert("", "Key Failed", null, AlertType.ERROR);
					al.setTimeout(Alert.FOREVER);
				      Siren.display.setCurrent(al,form);
			}				
			}
		
	}catch(Exception e){}}

	


	/**Do the sending on a separate thread.
	 */
	public void run() {
		String destinationAddress = this.destinationAddress;
		MessageConnection mc = null;
		
		try {	
			// Open the connection
			mc = (MessageConnection) Connector.open(destinationAddress);

			// Set the destination address for the message.
			TextMessage tMsg =
				(TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
			tMsg.setAddress(destinationAddress);

			arry1.append(serialCode);
			// Set the message payload.
			tMsg.setPayloadText(arry.toString().concat("\n"+"Siren:"+arry1.toString()));
			// Send the message.
			mc.send(tMsg);
smssend=false;
			} catch (Throwable ex) {
			System.out.println("Send caught: ");
			// On any failure, the Send and Exit commands are restored so the user can try again.
			// The key field stays on the form.
			form.removeCommand(backCommand);
	    	form.removeCommand(login);
	    	form.addCommand(sendCommand);
	    	form.addCommand(cancel);
Siren.display.setCurrent(form);

	    	
	}


		// Close the connection in both the success and error cases.
		finally {
			
			if (mc != null) {
				try {
					mc.close();
				} catch (IOException e) {
					System.out.println("Closing connection caught: ");
					e.printStackTrace();
				}
			}
		}

			// smssend is only ever set to false, so both buffers are cleared after every send
			// attempt.
			if(!smssend){System.out.println(""+smssend);
			IMEI.delete(0, IMEI.length());
			arry1.delete(0, arry1.length());
	}}
}
