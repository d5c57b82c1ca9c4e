/*
 * Helpers for a video player screen. They switch the app's locale, build the options string for
 * the YouTube player with captions added when the caption setting is on, and choose playback
 * quality from the HD setting and the Wi-Fi state. Small utilities cover timestamps, reading
 * streams, system UI flags and percentages, and all settings are read through AppPrefs.
 */
package app.security;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class PlayerUtils {

    /**
     * Set the locale
     */
    public static void setLocale(Context context, String locale) {
        Locale myLocale = new Locale(locale);
        // Setting the default locale makes later Locale.getDefault calls, such as the language in
        // AppUtils.populateRequest, follow the chosen language.
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        // A copy takes the locale and is then applied to the context's resources.
        Configuration config = new Configuration(res.getConfiguration());
        // API 17 and later use setLocale, which also sets the layout direction; older versions
        // only have the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            config.setLocale(myLocale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        } else{
            config.locale = myLocale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /**
     * Builds YouTube player options
     */
    public static String buildPlayerOptions(Activity activity) {
        StringBuilder builder = new StringBuilder();
        // Keys are single-quoted, so the result is a JavaScript object literal rather than strict
        // JSON.
        builder.append("{");

        builder.append("'origin':'https:\\/\\/www.youtube.com',");
        builder.append("'autoplay': 1,");

        //hide the controls
        builder.append("'controls': 0,");
        builder.append("'enablejsapi':1,");
        builder.append("'rel':0,");

        builder.append("'modestbranding':0,");
        builder.append("'fs':0,");
        builder.append("'playsinline':1,");
        // The last fixed entry has no trailing comma; the caption branch adds its own leading
        // comma, so the closing brace follows a complete entry either way.
        builder.append("'iv_load_policy':3");

        if (AppPrefs.isSettingEnabled(AppPrefs.captionEnable, activity)) {
            builder.append(",");
            // The caption language comes from the activity's current configuration, so it follows
            // setLocale.
            String lang = activity.getResources().getConfiguration().locale.getLanguage();
            builder.append("'cc_load_policy':1,");
            builder.append("'cc_lang_pref': '" + lang + "'");
        }

        builder.append("}");

        return builder.toString();
    }

    public static String currentTimestamp() {
        Timestamp stamp = new Timestamp(System.currentTimeMillis());
        // Fields are slash-separated from year to seconds on a 24-hour clock; Locale.ENGLISH keeps
        // the digits ASCII whatever the default locale is.
        return new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss", Locale.ENGLISH).format(stamp);
    }

    /**
     * Get Quality
     */
    public static String getPlaybackQuality(Context context) {
        // "HD1080" is chosen only when the HD flag is on and the device is on Wi-Fi; otherwise the
        // quality is "medium".
        if (AppPrefs.isSettingEnabled(AppPrefs.hdEnable, context) && PlayerUtils.isWifiConnected(context)) {
            return "HD1080";
        }
        return "medium";
    }

    /**
     * Is Wifi connected
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only while the active network is a connected Wi-Fi one.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String readStream(InputStream stream) {
        // Each line is appended with "\n", so non-empty input ends with a newline and "\r\n"
        // endings become "\n". Empty input gives "", any read error leaves the result null, and
        // the stream is closed in every case.
        String page = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            String line = reader.readLine();
            StringBuilder builder = new StringBuilder();
            while (line != null) {
                builder.append(line);
                builder.append("\n");
                line = reader.readLine();
            }
            page = builder.toString();
        }
        catch (Exception e) {
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception e1) {
            }
        }
        return page;
    }


    public static void setUiVisibility(int visibility, Activity activity)
    {
        try {
            activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
        catch(Exception ex)
        {
            Log.e("PlayerUtils", ex.getMessage());
        }

    }

    /**
     * Get a percentage of a given total
     */
    public static int percentOf(int total, int percentage) {
        // Divides as a double before multiplying, and the cast truncates toward zero:
        // percentOf(250, 30) is 2.5 × 30 = 75, while percentOf(199, 50) is 99.5, returned as 99.
        double d = ((double)total / 100) * percentage;
        return (int)d;
    }
}
