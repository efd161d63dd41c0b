/*
 * Stand-in for the WMA API (JSR 120), which MicroEmulator lacks: only the members that Siren calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);
}
