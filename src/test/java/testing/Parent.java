/*
 * Drives the app under Robolectric the way a parent would, through taps and typing done with
 * Ui.click and Ui.type. Each tap returns a screen, and the next step must work on that returned
 * screen rather than the one it started from. account builds the account, its profiles and its PIN
 * directly through ApiService without touching any screen; logIn and pickProfile then reach that
 * account through the UI. dashboard chains the three calls in that order.
 */
package testing;

import static testing.Ui.click;
import static testing.Ui.type;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import app.service.ApiService;
import app.user.SharedPrefsUserSession;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.AgeGroupInfo;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.request.CreateEditProfileRequest;
import com.zallafen.insurance.common.request.RegisterUserRequest;
import com.zallafen.insurance.common.request.ServiceRequest;

import host.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/** What a parent does to get somewhere: an account, a log-in, a profile's dashboard. */
public class Parent {

    /**
     * The local part is a random UUID, so repeated sign-ups or account() calls in one run never
     * reuse an address that is already registered.
     */
    public static String newEmail() {
        return UUID.randomUUID() + "@example.com";
    }

    /** From the launcher through the account choice to the filled-in email and password pages. */
    public static Activity signUp(String email, String password) throws Exception {
        // Launches the app and taps skip_button; the overload below carries on from whatever
        // screen that tap returns.
        return signUp(click(AppHost.launch(), R.id.skip_button), email, password);
    }

    /** From the account choice to the filled-in email and password pages. */
    public static Activity signUp(Activity accountChoice, String email, String password) throws Exception {
        // Any tap may bring up a different activity, so shown is reassigned after every click and
        // later fields are looked up on the new screen.
        Activity shown = click(accountChoice, R.id.sign_up);
        type(shown, R.id.email_edit_text, email);
        // The same email goes into the confirmation field as well, so the two always match.
        type(shown, R.id.reconfirm_email_edit_text, email);
        shown = click(shown, R.id.next_button);
        type(shown, R.id.password_edit_text, password);
        // The password is likewise typed twice; the field id is spelled reconform as it stands in
        // R.
        type(shown, R.id.reconform_password_edit_text, password);
        // The terms box is set with setChecked rather than tapped, so no click handler of the
        // checkbox runs.
        shown.<CheckBox>findViewById(R.id.terms_checkbox).setChecked(true);
        // Whether the account was created is not checked here; the caller gets the screen shown
        // after create_button.
        return click(shown, R.id.create_button);
    }

    /** An account made through the app's service layer, with profiles (Ada, Bo, Cy) for ages 5-7, 8-10 and 2-4 and, when asked, PIN 1234. */
    public static String account(int profiles, boolean withPin) throws Exception {
        // A bare Activity that is only constructed, never created or shown, serves as the context
        // the ApiService calls take.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        ApiService api = new ApiService();
        String email = newEmail();
        RegisterUserRequest register = new RegisterUserRequest();
        register.setEmail(email);
        // The password is always password1; dashboard relies on this when it logs in.
        register.setPassword("password1");
        // createUserSession is called first with nulls, then with the new email, the password and
        // the token from register. The profile and PIN calls below come only after that.
        api.createUserSession(null, null, null);
        api.createUserSession(email, "password1", api.register(register, any).getToken());
        // The names array has three entries, so profiles above 3 throws
        // ArrayIndexOutOfBoundsException; 0 gives an account with no profiles.
        for (int i = 0; i < profiles; i++) {
            AgeGroupInfo older = new AgeGroupInfo();
            older.setGroupID("2");
            older.setAgeGroup("5-7 Years");
            AgeGroupInfo younger = new AgeGroupInfo();
            younger.setGroupID("1");
            younger.setAgeGroup("2-4 Years");
            AgeGroupInfo oldest = new AgeGroupInfo();
            oldest.setGroupID("3");
            oldest.setAgeGroup("8-10 Years");
            UserProfileInfo profile = new UserProfileInfo();
            profile.setProfileName(new String[]{"Ada", "Bo", "Cy"}[i]);
            // Picture names count from 1, so Ada (i = 0) gets profile_icon1.png and Cy gets
            // profile_icon3.png.
            profile.setProfilePicName("profile_icon" + (i + 1) + ".png");
            // Every profile, whatever i is, gets all three age groups in the order 5-7, 8-10, 2-4.
            // The AgeGroupInfo objects are new for each profile, so no two profiles share them.
            profile.setAgeGroups(new ArrayList<>(Arrays.asList(older, oldest, younger)));
            CreateEditProfileRequest request = new CreateEditProfileRequest();
            request.setProfileInfo(profile);
            // The save's response is not read; the loop goes on to the next profile either way.
            api.saveProfile(request, any);
        }
        if (withPin) {
            api.setPin(new ServiceRequest(), "1234", any);
        }
        // Only the email comes back, since the password is fixed.
        return email;
    }

    /**
     * Opens the given activity class directly through an Intent on the Robolectric application,
     * skipping the launcher and the account screens.
     */
    public static Activity start(Class<? extends Activity> screen) throws Exception {
        return AppHost.settle(AppHost.start(new Intent(RuntimeEnvironment.getApplication(), screen)));
    }

    public static Activity logIn(String email, String password) throws Exception {
        // The stored user session is logged out before launching, so the skip_button and login_btn
        // path below starts logged out even after account() set a session.
        SharedPrefsUserSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        // Two chained taps: skip_button on the launched screen, then login_btn on the screen that
        // tap returned.
        Activity shown = click(click(AppHost.launch(), R.id.skip_button), R.id.login_btn);
        type(shown, R.id.email_edit_text, email);
        type(shown, R.id.password_edit_text, password);
        return click(shown, R.id.log_in_button);
    }

    /** Logs in to an account with one profile and picks that profile: its dashboard. */
    public static Activity dashboard() throws Exception {
        // Index 0 is the only profile that account(1, false) makes.
        return pickProfile(logIn(account(1, false), "password1"), 0);
    }

    public static Activity pickProfile(Activity chooser, int position) throws Exception {
        GridView profiles = chooser.findViewById(R.id.gridview);
        // The row view comes from the adapter rather than from the grid's children, so the click
        // works whether or not the grid was laid out. The item id passed is always 0.
        profiles.performItemClick(profiles.getAdapter().getView(position, null, profiles), position, 0);
        return AppHost.settle(chooser);
    }

    /** Taps the PIN pad's keys. */
    public static Activity pin(Activity pad, String digits) throws Exception {
        // Ids are listed in digit order, so a digit indexes its key directly: '7' - '0' = 7 picks
        // checkbox7.
        int[] keys = {R.id.checkbox0, R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4,
                R.id.checkbox5, R.id.checkbox6, R.id.checkbox7, R.id.checkbox8, R.id.checkbox9};
        // Only the characters 0 to 9 are valid; 'a' gives index 49 and throws
        // ArrayIndexOutOfBoundsException. An empty string taps nothing and only settles.
        for (char digit : digits.toCharArray()) {
            // No settling between taps; the pad settles once after the last digit.
            pad.findViewById(keys[digit - '0']).performClick();
        }
        return AppHost.settle(pad);
    }
}
