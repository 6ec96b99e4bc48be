/*
 * Stand-in for the framework's android.net.sip.SipProfile (the SIP stack is not on these
 * machines): an account or peer address (user@domain) with its password and display name, made
 * through Builder.
 */
package android.net.sip;

import java.text.ParseException;

/**
 * Unlike the framework class, which is Parcelable and Serializable, this stub implements neither,
 * so a profile cannot be put into an Intent extra or Bundle.
 */
public class SipProfile {
    private String userName;
    private String domain;
    private String password;
    private String displayName;

    private SipProfile() {
    }

    public String getUserName() {
        return userName;
    }

    public String getSipDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUriString() {
        return "sip:" + (userName.isEmpty() ? "" : userName + "@") + domain;
    }

    @Override
    public String toString() {
        return getUriString();
    }

    public static class Builder {
        private final SipProfile profile = new SipProfile();

        public Builder(String userName, String serverDomain) throws ParseException {
            if (userName == null || serverDomain == null) {
                throw new NullPointerException("userName and serverDomain must not be null");
            }
            if (serverDomain.isEmpty() || serverDomain.contains("@") || serverDomain.contains(" ")) {
                throw new ParseException("bad SIP domain: " + serverDomain, 0);
            }
            profile.userName = userName;
            profile.domain = serverDomain;
        }

        public Builder setPassword(String password) {
            profile.password = password;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            profile.displayName = displayName;
            return this;
        }

        public SipProfile build() {
            SipProfile built = new SipProfile();
            built.userName = profile.userName;
            built.domain = profile.domain;
            built.password = profile.password;
            built.displayName = profile.displayName;
            return built;
        }
    }
}
