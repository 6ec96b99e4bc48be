/*
 * Stand-in for the framework's android.net.sip.SipManager (the SIP stack is not on these
 * machines; there is no SIP server or telephony): it creates sessions for local profiles
 * and makes audio calls that report calling, then established, with no audio.
 */
package android.net.sip;

import android.content.Context;

public class SipManager {
    private final Context context;

    private SipManager(Context context) {
        this.context = context;
    }

    public static SipManager newInstance(Context context) {
        return new SipManager(context);
    }

    public static boolean isApiSupported(Context context) {
        return true;
    }

    public static boolean isVoipSupported(Context context) {
        return true;
    }

    /** Opens localProfile for calls: with no SIP server there is nothing to register with. */
    public void open(SipProfile localProfile) throws SipException {
    }

    public void close(String localProfileUri) {
    }

    public SipSession createSipSession(SipProfile localProfile, SipSession.Listener listener)
            throws SipException {
        return new SipSession(localProfile, listener);
    }

    public SipAudioCall makeAudioCall(SipProfile localProfile, SipProfile peerProfile,
                                      SipAudioCall.Listener listener, int timeout) throws SipException {
        SipAudioCall call = new SipAudioCall(context, localProfile);
        call.setListener(listener);
        call.makeCall(peerProfile, createSipSession(localProfile, null), timeout);
        return call;
    }
}
