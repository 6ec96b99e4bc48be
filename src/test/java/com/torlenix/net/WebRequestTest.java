/*
 * Calls WebRequest's API interface directly against the local replacement server: a login issues
 * an OTP that verifies only once, and an added escalation contact comes back in the user's list.
 * setUp starts the server before getSingleton, so the client is built for its address, then takes
 * the interface that getSingleton publishes.
 */
package com.torlenix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonSyntaxException;
import com.torlenix.model.LoginBeans;
import com.torlenix.model.VerifyBeans;
import com.torlenix.model.UserEscalationModel.UserData;
import com.torlenix.model.escalation.AddUserEscalationResponse;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** WebRequest's own interface against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebRequestTest {

    private WebRequest.APIInterface api;

    @Before
    public void setUp() throws IOException {
        LocalServer.url();
        WebRequest.getSingleton(RuntimeEnvironment.getApplication());
        api = WebRequest.apiInterface;
    }

    /**
     * Only the number and OTP vary between calls; execute() runs the request on this thread and
     * body() is the parsed reply.
     */
    private VerifyBeans verify(String number, String otp) throws IOException {
        return api.verifyOTP("Orbis Red Alert Professional", "1.2.0", "", number, "OrbisRedAlert", "android",
                "device-1", "", otp, "Carrier", "Model", "15").execute().body();
    }

    @Test
    public void signsInWithTheOtpTheServerIssued() throws IOException {
        // A number the server does not know gets status "0".
        assertEquals("0", api.userLogin("07700900999", "", "Orbis Red Alert").execute().body().getStatus());

        LoginBeans login = api.userLogin("07700900101", "", "Orbis Red Alert").execute().body();
        assertEquals("1", login.getStatus());
        String otp = login.getOtp();
        // Keeps the first five characters and swaps the last for a different digit, e.g. 482910
        // becomes 482911 and 482911 becomes 482910; this assumes a six-character OTP.
        String wrong = otp.substring(0, 5) + (otp.endsWith("0") ? "1" : "0");

        // A rejected OTP gets a reply that cannot be parsed as VerifyBeans, so the call throws
        // JsonSyntaxException rather than returning a status.
        assertThrows(JsonSyntaxException.class, () -> verify("07700900101", wrong));

        VerifyBeans verified = verify("07700900101", otp);
        assertEquals("1", verified.getStatus());
        assertEquals("Alex Example", verified.getData().getFullname());
        assertEquals("9101", verified.getData().getLindex());
        // Reusing the accepted OTP is rejected the same way, so each OTP verifies once.
        assertThrows(JsonSyntaxException.class, () -> verify("07700900101", otp));
    }

    @Test
    public void addedEscalationContactIsListed() throws IOException {
        AddUserEscalationResponse added = api.addEscalation("9103", "Pat Contact", "01632960001", "01632960002",
                "07700900201", "pat@mail.example", "1").execute().body();
        assertEquals("0", added.getError());

        List<UserData> contacts = api.getUserEscaltion("9103").execute().body().getData();
        // The new contact is expected at the end of the list.
        UserData last = contacts.get(contacts.size() - 1);
        assertEquals(added.getCustomerContactIdentifier(), last.getCustomerContactIdentifier());
        assertEquals("Pat Contact", last.getName());
        assertEquals("01632960001", last.getWorkNumber());
        assertEquals("01632960002", last.getPhoneNumber());
        assertEquals("07700900201", last.getMobileNumber());
    }
}
