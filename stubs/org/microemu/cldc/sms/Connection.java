/*
 * Stand-in for the phone's SMS network, which MicroEmulator lacks. MicroEmulator's Connector opens
 * "sms://<number>" through org.microemu.cldc.sms.Connection. A sent text message is delivered by
 * printing one line "SMS to <address>: <payload>" to standard output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    /** A client connection's message is already addressed to the connection's URL. */
    public Message newMessage(String type) {
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        if (address == null) {
            throw new IOException("Connection closed");
        }
        Text text = (Text) message;
        System.out.println("SMS to " + text.address + ": " + text.payload);
    }

    public void close() {
        address = null;
    }

    private static class Text implements TextMessage {

        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
