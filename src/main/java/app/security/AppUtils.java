/*
 * Static helpers for views, images, logging and requests. They pad and colour text fields, test
 * taps on a field's right-hand drawable, decode Base64 images, convert dp to pixels, map a
 * profile's picture name to a drawable resource, and check email text. populateRequest fills a
 * ServiceRequest with the app version, device details, language, platform and an application type
 * read through ConfigLoader; ServiceTask calls it before sending.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.constants.AppConstants;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.request.ServiceRequest;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class AppUtils {

    /**
     * Set the drawable and padding to edit text
     */
    public static void setBackgroundWithPadding(Context context, EditText editText, Drawable drawable) {
        editText.setBackground(drawable);
        // Padding is set after the background because setBackground can apply the drawable's own
        // padding; in this order the 10dp left inset, converted for the current screen, and zero
        // on the other sides win.
        editText.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
    }

    /**
     * Is drawable clicked
     */
    public static boolean isDrawableClicked(MotionEvent event, TextView edit) {
        // Index 2 of getCompoundDrawables is the right drawable in left, top, right, bottom order.
        // The check fires only on ACTION_UP, so a tap counts once when the finger lifts, and it is
        // true when the raw x is at or beyond the view's right edge less that drawable's width.
        if (event.getAction() == MotionEvent.ACTION_UP && edit.getCompoundDrawables()[2] != null) {
            return event.getRawX() >= (edit.getRight() -
                    edit.getCompoundDrawables()[2].getBounds().width());
        }
        return false;
    }

    /**
     * Decode a base 64 conversion
     */
    public static Bitmap decodeBase64Bitmap(String input) {
        // Base64.decode throws IllegalArgumentException on text that is not valid Base64, while
        // bytes that are not an image make decodeStream return null.
        byte[] decodedBytes = Base64.decode(input, Base64.NO_WRAP);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(decodedBytes));
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 7dp at density 1.5 is 10.5 +
        // 0.5 = 11.0, giving 11, and 5dp at density 1.33 is 6.65 + 0.5 = 7.15, giving 7.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Getting the profile icon res
     */
    public static int getProfileIconRes(UserProfileInfo profileInfo, Context context) {
        // Names are compared ignoring case, in order. A name matching none of the constants
        // returns 0, which is not a valid resource id, and a null profile or picture name throws
        // NullPointerException.
        if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.PROFILE_ICON1_FILE)) {
            return R.drawable.profile_icon1;
        }
        else if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.PROFILE_ICON2_FILE)) {
            return R.drawable.profile_icon2;
        }
        else if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.PROFILE_ICON3_FILE)) {
            return R.drawable.profile_icon3;
        }
        else if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.PROFILE_ICON4_FILE)) {
            return R.drawable.profile_icon4;
        }
        else if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.PROFILE_ICON5_FILE)) {
            return R.drawable.profile_icon5;
        }
        else if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.PROFILE_ICON6_FILE)) {
            return R.drawable.profile_icon6;
        }
        else if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.PROFILE_ICON7_FILE)) {
            return R.drawable.profile_icon7;
        }
        else if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.PROFILE_ICON8_FILE)) {
            return R.drawable.profile_icon8;
        }
        else if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.PROFILE_ICON9_FILE)) {
            return R.drawable.profile_icon9;
        }
        else if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.PROFILE_ICON10_FILE)) {
            return R.drawable.profile_icon10;
        }
        else if (profileInfo.getProfilePicName().equalsIgnoreCase(AppConstants.ICON_ADD_PROFILE_KEY)) {
            return R.drawable.icon_add_profile;
        }
        else
            return 0;
    }

    public static void logLargeJson(String largeJson) {
        // Splits the text into 1000-character pieces so each log call stays short. For length 2500
        // the loop runs i = 0..2 and logs [0,1000), [1000,2000) and [2000,2500); when the length
        // is an exact multiple, such as 2000, the last pass logs an empty piece.
        for (int i = 0; i <= largeJson.length() / 1000; i++) {
            int start = i * 1000;
            int end = (i + 1) * 1000;
            // Clamps the end of the last piece to the string length so substring stays in range.
            end = end > largeJson.length() ? largeJson.length() : end;
            Logger.logDebug("largeJson" + largeJson.substring(start, end));
        }
    }

    /**
     * Populate all required info
     */
    public static void populateRequest(Context context, ServiceRequest request) {
        // package info
        try {
            // Flag 0 asks for no extra package details, since only versionName is used. If the
            // lookup fails, the version is left unset and the rest of the request is still filled.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            request.setApplicationVersion(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // device info
        request.setDeviceId("");
        request.setDeviceType(Build.MODEL);
        String osVersion = Build.VERSION.RELEASE;
        // The OS release string is used for both the device version and the OS version.
        request.setDeviceVersion(osVersion);
        request.setOsVersion(osVersion);

        // language
        String language = null;
        // Falls back to "en" when the default locale has no language.
        if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().trim().length() > 0) {
            language = Locale.getDefault().getLanguage();
        }
        else {
            language = "en";
        }
        request.setLanguage(language);
        request.setPlatform("Android");
        // application type
        String applicationName = null;
        try {
            // Building a ConfigLoader reads the properties asset; if that fails, the exception is
            // printed and the application field is set to null.
            applicationName = new ConfigLoader(context).getProperty("APPLICATION_TYPE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setApplication(applicationName);
    }

    /**
     * Set the text color as hex of an edit text
     */
    public static void setTextColor(EditText edit, String color) {
        // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on other strings, which this method does not catch.
        edit.setTextColor(Color.parseColor(color));
    }

    /**
     * Set the status of a text view
     */
    public static void setStatusText(TextView status, String messageText, boolean isError) {
        // The try covers colour parsing as well as setText; any exception is logged through Logger
        // and does not reach the caller.
        try {
            status.setText(messageText);
            if (isError)
                status.setTextColor(Color.parseColor("#FF5776"));
            else
                status.setTextColor(Color.parseColor("#000000"));
        }
        catch (Exception ex) {
            Logger.logError("Utils", ex.getMessage() != null ? ex.getMessage() : "");
        }
    }

    /**
     * Check the email format of a text view; an empty text counts as valid
     */
    public static boolean isValidEmail(EditText edit) {
        String target = edit.getText().toString().trim();
        String regex = "^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(target);
        // Callers that need a non-empty address must check that separately.
        if (matcher.matches() || target.length() <= 0) {
            return true;
        }
        else {
            return false;
        }
    }
}
