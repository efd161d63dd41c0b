/*
 * Stand-in for the WMA API (JSR 120), which MicroEmulator lacks: only the members that Siren calls.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
