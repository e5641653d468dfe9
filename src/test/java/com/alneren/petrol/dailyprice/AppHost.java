package com.alneren.petrol.dailyprice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alneren.petrol.dailyprice.dataclasses.PriceRow;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import priceserver.PriceServer;

/**
 * What the tests share: the price server stand-in on this machine for each test, the app's
 * screens started as the app starts them, and waiting for the app's background work.
 */
public abstract class AppHost {
    /**
     * The same yyyy-MM-dd form as priceDate and LASTPRICESYNCDATE, in the JVM's time zone, fixed
     * when the class loads.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    Application app;
    PriceServer priceServer;

    @Before
    public void startPriceServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        priceServer = PriceServer.start(URI.create(app.getString(R.string.price_server_url)).getPort());
    }

    @After
    public void stopPriceServer() {
        // Cleared, so one test's Remote Config file does not carry into the next.
        System.clearProperty("remoteconfig.file");
        if (priceServer != null) {
            priceServer.stop();
        }
    }

    /**
     * Lets the last screen's snackbars run out: the snackbar manager outlives a test, and would keep
     * the next test's snackbar waiting behind one, held weakly, where a garbage collection drops it.
     */
    @After
    public void letSnackbarsRunOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Points the Remote Config stand-in at a file with these lines. */
    static void remoteConfig(String lines) throws Exception {
        File file = File.createTempFile("remote_config", ".properties");
        // Removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    void preference(String key, String value) {
        app.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    String preference(String key) {
        return app.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }

    /** Writes a file into the app's files, as a download would. */
    void appFile(String name, String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    String appFile(String name) throws Exception {
        return new String(Files.readAllBytes(app.getFileStreamPath(name).toPath()), StandardCharsets.UTF_8);
    }

    /** Today's cached prices, so that CityPriceList shows them without a fetch. */
    void cachedPrices(String json) throws Exception {
        appFile(AppConstansts.DataFileName, json);
        // Stored as today's sync date, which marks the cache as current.
        preference(AppConstansts.LASTPRICESYNCDATE, TODAY);
    }

    static String price(int cityId, String city, String cityHi, String state, String stateHi,
                        double petrol, double petrolDiff, double petrolIo, double petrolIoDiff) {
        // Derived fields: priceId equals cityId, diesel is petrol - 10, dDiff is -pDiff, and
        // dPrice_io is pPrice_io - 10 unless pPrice_io is at most 1, then 0. For example petrol
        // 101.5 and diff 0.5 give diesel 91.5 and dDiff -0.5, and pPrice_io 102 gives dPrice_io
        // 92.0.
        return "{\"priceId\":" + cityId + ",\"cityId\":" + cityId + ",\"cityName\":\"" + city
                + "\",\"cityNameHindi\":\"" + cityHi + "\",\"stateName\":\"" + state + "\",\"stateNameHindi\":\""
                + stateHi + "\",\"pPrice\":" + petrol + ",\"dPrice\":" + (petrol - 10) + ",\"pDiff\":" + petrolDiff
                + ",\"dDiff\":" + (-petrolDiff) + ",\"pPrice_io\":" + petrolIo + ",\"dPrice_io\":"
                + (petrolIo > 1 ? petrolIo - 10 : 0) + ",\"pDiff_io\":" + petrolIoDiff + ",\"dDiff_io\":0}";
    }

    static String prices(int androidLatestVersion, String... prices) {
        return "{\"error\":false,\"androidLatestVersion\":" + androidLatestVersion + ",\"priceDate\":\"" + TODAY
                + "\",\"prices\":[" + String.join(",", prices) + "]}";
    }

    /** CityPriceList as SplashActivity starts it, once its first load is shown. */
    CityPriceList openPrices() {
        CityPriceList activity = Robolectric.buildActivity(CityPriceList.class).setup().get();
        // A filled favourites list marks the first load as shown.
        waitFor(() -> !activity.favRecords.isEmpty());
        return activity;
    }

    static List<Integer> cityIds(List<?> rows) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : rows) {
            ids.add(((PriceRow) row).cityId);
        }
        return ids;
    }

    /** What the favourites list shows at the position, one row as a line. */
    static String shown(CityPriceList activity, int position) {
        // A fresh holder of view type 1 is bound off-screen, so any position can be read without
        // scrolling.
        RecyclerView.ViewHolder holder = activity.recordAdapter.createViewHolder(activity.listPrice, 1);
        activity.recordAdapter.bindViewHolder(holder, position);
        return text(holder.itemView);
    }

    /** The latest fragment of that type that the activity holds, nested ones included. */
    static <T extends Fragment> T shown(CityPriceList activity, Class<T> type) {
        return shown(activity.getSupportFragmentManager(), type);
    }

    /**
     * Depth first. A match further on, or nested below, replaces an earlier one. Null when none is
     * found.
     */
    static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        T last = null;
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                last = type.cast(fragment);
            }
            T nested = shown(fragment.getChildFragmentManager(), type);
            if (nested != null) {
                last = nested;
            }
        }
        return last;
    }

    /** Runs the main looper and lets background work finish, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // At most 400 rounds of 25 ms, about 10 seconds. A condition still false is not reported
        // here; the caller's assertions fail instead.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last run, so work posted as the condition turned true also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on a view, as the touch listeners see it. */
    static void tap(RecyclerView list, int position) {
        // The row must be laid out, or findViewByPosition gives null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's centre, in the list's coordinates.
        int[] at = {row.getLeft() + row.getWidth() / 2, row.getTop() + row.getHeight() / 2};
        long now = android.os.SystemClock.uptimeMillis();
        // The up comes 50 ms after the down, well within a tap, so the detector reports a single
        // tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible text of a view and its children, as one line. */
    static String text(View view) {
        // Hidden and gone views add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Each TextView adds its text and a space, and its own children are not read. For
            // example "Pune , Maharashtra HPCL Petrol 103.00 ".
            return ((TextView) view).getText() + " ";
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                line.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return line.toString();
    }
}
