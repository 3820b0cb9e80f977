package com.valrevio.asievangelism;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * Starts the backend stand-in and Main as Android does, and drives the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Main main;
    protected ActivityController<Main> controller;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        // the launch requests: three categories, the Downloading icon row and three subcategories
        waitFor("launch data", () -> count("SELECT * FROM Categories WHERE ImageUrl IS NOT NULL") == 4
                && count("SELECT * FROM SubCategories") == 3);
    }

    /** Runs the main looper, clock included, until the condition holds, for 10 s at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A plain HTTP server on this machine that answers with the handler; gives its address. */
    protected static String server(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** A server whose answers break off, as on a dropped connection: a 6000-byte chunk ends after 3000. */
    protected static String breakingServer() throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    String line;
                    while ((line = request.readLine()) != null && !line.isEmpty()) {
                    }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1770\r\n".getBytes());
                    s.getOutputStream().write(new byte[3000]);
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://localhost:" + server.getLocalPort();
    }

    protected int count(String sql) {
        Cursor c = main.dataSource.getReadableDatabase().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Neither mobile nor wifi is connected. */
    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    protected Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected RecyclerView list() {
        View v = screen().getView();
        View rv = v.findViewById(R.id.home_rv);
        return (RecyclerView) (rv != null ? rv : v.findViewById(R.id.items_rv));
    }

    /** The rows' texts, in order. */
    protected List<String> rows() {
        List<String> names = new ArrayList<>();
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) names.add(text(rv.getChildAt(i)));
        return names;
    }

    /** Waits for the current screen's list to show these rows. */
    protected void waitForRows(List<String> expected) {
        waitFor("rows " + expected, () -> screen().getView() != null && list() != null && rows().equals(expected));
    }

    protected View row(String name) {
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (name.equals(text(rv.getChildAt(i)))) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    /** Waits for the row, then taps it. */
    protected void click(String name) {
        waitFor("row " + name, () -> screen().getView() != null && list() != null && rows().contains(name));
        row(name).performClick();
        idle();
    }

    /** Lets half a second of app time pass: transactions, animations and Items' delayed start. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected void back() {
        screen().getView().findViewById(R.id.ab_left).performClick();
        idle();
    }

    protected static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Home's New folder, named and confirmed. */
    protected void newFolder(String name) {
        click("New folder");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the dialog's own view: the EditText that Home sets
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps Download on the Details screen and waits until it offers Open. */
    protected void download() {
        Button action = (Button) screen().getView().findViewById(R.id.details_action);
        action.performClick();
        waitFor("download", () -> action.getText().toString().equals("Open"));
    }

    protected String title() {
        return ((TextView) screen().getView().findViewById(R.id.ab_title)).getText().toString();
    }
}
