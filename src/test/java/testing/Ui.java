/*
 * Thin helpers that look views up by id on a given activity. Only click settles the app through
 * AppHost. type, text, list and row act on the views at once, and animate advances the main looper
 * itself.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallafen.insurance.android.agentapp.app.AgentApp;

import host.AppHost;

/**
 * What a person does on a screen: tap a view, type into a field, read a text; each tap lets the
 * app settle and returns the screen shown then.
 */
public class Ui {

    /**
     * A missing id makes findViewById return null and performClick throw NullPointerException.
     */
    public static Activity click(Activity shown, int id) throws Exception {
        shown.findViewById(id).performClick();
        return AppHost.settle(shown);
    }

    /** Draws the screen frame by frame for a second, so that animations such as a drawer's run. */
    public static void animate(Activity shown) {
        View screen = shown.getWindow().getDecorView();
        // Android's createBitmap rejects a zero width or height, so the window must already be
        // laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms is 960 ms of looper time, about one second at 60 frames a second.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    /**
     * Throws ClassCastException if the application is not an AgentApp.
     */
    public static AgentApp app(Activity shown) {
        return (AgentApp) shown.getApplication();
    }

    /** A list laid out tall enough that every row has its view. */
    public static RecyclerView list(Activity shown, int id) {
        RecyclerView list = shown.findViewById(id);
        // Exact 320 by 3000 pixel specs. Rows past 3000 pixels get no view, so row() gets a null
        // holder for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 3000);
        return list;
    }

    public static View row(Activity shown, int listId, int position) {
        // A null view holder, for a position not laid out or beyond the adapter, throws
        // NullPointerException here.
        return list(shown, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The text is set directly, so no key events are sent; a view that is not a TextView throws
     * ClassCastException.
     */
    public static void type(Activity shown, int id, String text) {
        ((TextView) shown.findViewById(id)).setText(text);
    }

    public static String text(Activity shown, int id) {
        return ((TextView) shown.findViewById(id)).getText().toString();
    }
}
