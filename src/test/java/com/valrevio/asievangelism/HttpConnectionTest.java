/*
 * Checks that HttpConnection hands a 204 reply with no body to its listener as status 204 with a
 * null body. It does this once through openAsync, awaited on the looper, and once through open,
 * which has reported by the time it returns.
 */
package com.valrevio.asievangelism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HttpConnectionTest extends AppTest {

    @Test
    public void repliesWithoutABodyReachTheListener() throws Exception {
        String empty = server(ex -> {
            // A length of -1 makes HttpServer send the headers with no body at all.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        List<Object[]> answers = new ArrayList<>();
        HttpConnectionListener listener = (status, body) -> answers.add(new Object[]{status, body});

        new HttpConnection(empty, HttpConnection.Methods.GET, listener).openAsync();
        waitFor("answer", () -> answers.size() == 1);
        new HttpConnection(empty, HttpConnection.Methods.GET, listener).open();
        assertEquals(2, answers.size());
        for (Object[] answer : answers) {
            assertEquals(204, answer[0]);
            assertNull(answer[1]);
        }
    }
}
