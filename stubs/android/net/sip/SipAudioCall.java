/*
 * Stand-in for the framework's android.net.sip.SipAudioCall (the SIP stack is not on these
 * machines; there is no SIP server or telephony): a call made through it reports calling and
 * then established to its listener (on the main thread), and ended on endCall. No audio flows;
 * mute is only kept as state.
 */
package android.net.sip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SipAudioCall {
    private final SipProfile localProfile;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private SipProfile peerProfile;
    private SipSession session;
    private boolean inCall;
    private boolean muted;

    public SipAudioCall(Context context, SipProfile localProfile) {
        this.localProfile = localProfile;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SipProfile getLocalProfile() {
        return localProfile;
    }

    public SipProfile getPeerProfile() {
        return peerProfile;
    }

    public boolean isInCall() {
        return inCall;
    }

    public boolean isMuted() {
        return muted;
    }

    public void toggleMute() {
        muted = !muted;
    }

    public void setSpeakerMode(boolean speakerMode) {
    }

    public void startAudio() {
    }

    /** Calls peerProfile over session: calling, then established, are posted to the listener. */
    public void makeCall(SipProfile peerProfile, SipSession session, int timeout) throws SipException {
        if (peerProfile == null || session == null) {
            throw new SipException("no peer profile or session for the call");
        }
        this.peerProfile = peerProfile;
        this.session = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SipSession.Listener sessionListener = SipAudioCall.this.session.getListener();
                if (sessionListener != null) {
                    sessionListener.onCalling(SipAudioCall.this.session);
                }
                if (listener != null) {
                    listener.onCalling(SipAudioCall.this);
                }
                inCall = true;
                if (sessionListener != null) {
                    sessionListener.onCallEstablished(SipAudioCall.this.session, null);
                }
                if (listener != null) {
                    listener.onCallEstablished(SipAudioCall.this);
                }
            }
        });
    }

    /** Ends the call and reports it ended. */
    public void endCall() throws SipException {
        handler.removeCallbacksAndMessages(null);
        inCall = false;
        if (session != null && session.getListener() != null) {
            session.getListener().onCallEnded(session);
        }
        if (listener != null) {
            listener.onCallEnded(this);
        }
    }

    public void close() {
        handler.removeCallbacksAndMessages(null);
        inCall = false;
    }

    /** Receives the call's states; each method does nothing unless overridden. */
    public static class Listener {
        public void onReadyToCall(SipAudioCall call) {
        }

        public void onCalling(SipAudioCall call) {
        }

        public void onRinging(SipAudioCall call, SipProfile caller) {
        }

        public void onRingingBack(SipAudioCall call) {
        }

        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }

        public void onCallBusy(SipAudioCall call) {
        }

        public void onCallHeld(SipAudioCall call) {
        }

        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
        }

        public void onChanged(SipAudioCall call) {
        }
    }
}
