/*
 * Stand-in for the framework's android.net.sip.SipException (the SIP stack is not on these
 * machines): the error a SIP operation throws.
 */
package android.net.sip;

public class SipException extends Exception {
    public SipException() {
    }

    public SipException(String message) {
        super(message);
    }

    public SipException(String message, Throwable cause) {
        super(message, cause);
    }
}
