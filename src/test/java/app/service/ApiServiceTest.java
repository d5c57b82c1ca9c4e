/*
 * Runs ApiService under Robolectric against the backend that AppHost.setUp prepares before each
 * test. The tests cover launch data, registration and its duplicate refusal, log-in, the token
 * guard on later calls, a failed TLS handshake, and the encrypted UserSession store. Emails come
 * from random UUIDs, so every test registers accounts that no other test or earlier run has used.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import app.security.AppUtils;
import app.user.SharedPrefsUserSession;
import app.user.UserSession;

import com.zallafen.insurance.common.request.RegisterUserRequest;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.AgentLoginServiceResponse;
import com.zallafen.insurance.common.response.ApplicationServiceResponse;
import com.zallafen.insurance.common.response.ProfileBasedVideoResponse;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private Activity activity;
    /**
     * One ApiService per test instance; each createUserSession replaces its credentials, so every
     * call uses the session set most recently.
     */
    private final ApiService api = new ApiService();

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // A fully created Activity gives populateRequest and the api calls a real context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A fresh ServiceRequest carrying the device and application fields, built anew for each call.
     */
    private ServiceRequest request() {
        ServiceRequest request = new ServiceRequest();
        AppUtils.populateRequest(activity, request);
        return request;
    }

    private AgentLoginServiceResponse register(String email, String password) throws Exception {
        RegisterUserRequest request = new RegisterUserRequest();
        AppUtils.populateRequest(activity, request);
        request.setEmail(email);
        request.setPassword(password);
        // Registration is sent with an empty session, so no credentials set earlier in the same
        // test go with it.
        api.createUserSession(null, null, null);
        return api.register(request, activity);
    }

    @Test
    public void launchDataCarriesAgeGroupsAndTerms() throws Exception {
        ApplicationServiceResponse response = api.post(request(), activity, "/user/applicationlaunch");

        assertTrue(response.isSuccess());
        // The backend AppHost prepares holds three age groups.
        assertEquals(3, response.getAgeGroups().size());
        assertNotNull(response.getTermsAndConditions());
    }

    @Test
    public void registeredAccountLogsInAndADuplicateIsRefused() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        AgentLoginServiceResponse registered = register(email, "password1");
        assertTrue(registered.isSuccess());
        assertNotNull(registered.getToken());

        // The same email with another password gets a failed response with a message, not an
        // exception.
        AgentLoginServiceResponse duplicate = register(email, "password2");
        assertFalse(duplicate.isSuccess());
        assertNotNull(duplicate.getErrorMessage());

        api.createUserSession(email, "password1", null);
        AgentLoginServiceResponse login = api.login(request(), activity);
        assertTrue(login.isSuccess());
        assertNotNull(login.getToken());
        // A new account has no profiles yet, but log-in already returns videos.
        assertEquals(0, login.getUserinfo().getUserProfiles().size());
        assertFalse(login.getVideos().isEmpty());
    }

    @Test
    public void wrongPasswordReachesTheCallerAs401() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        register(email, "password1");
        api.createUserSession(email, "wrong-password", null);
        try {
            api.login(request(), activity);
            fail("login with a wrong password succeeded");
        } catch (Exception e) {
            // A wrong password never arrives as a failed response; ApiService throws an exception
            // whose message is "401", which screens such as AllPlayListsActivity turn into the
            // session-expired dialog.
            assertEquals("401", e.getMessage());
        }
    }

    @Test
    public void guardedCallNeedsTheSessionToken() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        String token = register(email, "password1").getToken();

        // Only the response type is checked, so the profile id passed need not belong to the
        // account; the point is that a valid token lets the guarded call through.
        api.createUserSession(email, "password1", token);
        assertTrue(api.getVideosForProfile(request(), 12345, activity) instanceof ProfileBasedVideoResponse);
        assertTrue(api.logout(request(), activity).isSuccess());

        try {
            // After logout the same token is refused, again as an exception with the message
            // "401".
            api.getVideosForProfile(request(), 12345, activity);
            fail("a logged-out token was accepted");
        } catch (Exception e) {
            assertEquals("401", e.getMessage());
        }
    }

    @Test
    public void untrustedCertificateGivesAFailedResponseOfTheAskedType() throws Exception {
        // The current default factory is kept so the finally block can put it back.
        SSLSocketFactory trusting = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The platform's default factory does not trust the test server's certificate, so the
        // handshake fails.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        try {
            ApplicationServiceResponse response = api.post(request(), activity, "/user/applicationlaunch");
            assertFalse(response.isSuccess());
            // post returns a failed object of the requested type instead of throwing; it carries
            // the network error code asserted here, and its payload fields stay null.
            assertEquals(1, response.getNetworkErrorCode());
            assertNull(response.getAgeGroups());
        } finally {
            // Restored so that later tests in the same JVM can reach the server again.
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
        }
    }

    @Test
    public void userSessionKeepsLoginAndTokenEncrypted() throws Exception {
        UserSession session = SharedPrefsUserSession.getInstance(activity);
        session.login("parent@example.com", "token-1", false);
        assertTrue(session.isLoggedIn());
        assertEquals("parent@example.com", session.getUserName());
        assertEquals("token-1", session.getToken());

        // clearToken drops only the token; the user stays logged in.
        session.clearToken();
        assertNull(session.getToken());
        assertTrue(session.isLoggedIn());

        session.logout();
        assertFalse(session.isLoggedIn());
        // After logout the user name reads as "guest", not null.
        assertEquals("guest", session.getUserName());

        // A store that can't be read at the next start is made anew.
        activity.getSharedPreferences("AmazeUserSharedPrefsFile", 0).edit()
                .putString("__androidx_security_crypto_encrypted_prefs_key_keyset__", "unreadable").commit();
        // The singleton is reset by reflection so getInstance builds the store again as at a new
        // start and meets the broken keyset written just before.
        java.lang.reflect.Field instance = SharedPrefsUserSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        session = SharedPrefsUserSession.getInstance(activity);
        session.login("parent@example.com", "token-2", false);
        // The rebuilt store works: a new login and token round-trip.
        assertEquals("token-2", session.getToken());
    }
}
