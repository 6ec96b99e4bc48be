/*
 * Stand-in for the framework's android.net.sip.SipSession (the SIP stack is not on these
 * machines; there is no SIP server): a session of a local profile with a call id; calls through
 * it are carried by SipAudioCall.
 */
package android.net.sip;

import java.util.UUID;

public final class SipSession {
    private final SipProfile localProfile;
    private final String callId = UUID.randomUUID().toString();
    private Listener listener;

    SipSession(SipProfile localProfile, Listener listener) {
        this.localProfile = localProfile;
        this.listener = listener;
    }

    public SipProfile getLocalProfile() {
        return localProfile;
    }

    public String getCallId() {
        return callId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    Listener getListener() {
        return listener;
    }

    /** Registers for duration seconds: with no SIP server there is nothing to register with. */
    public void register(int duration) {
    }

    /** Receives the session's call states; each method does nothing unless overridden. */
    public static class Listener {
        public void onCalling(SipSession session) {
        }

        public void onRinging(SipSession session, SipProfile caller, String sessionDescription) {
        }

        public void onCallEstablished(SipSession session, String sessionDescription) {
        }

        public void onCallEnded(SipSession session) {
        }

        public void onCallBusy(SipSession session) {
        }
    }
}
