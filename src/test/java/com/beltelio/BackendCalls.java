package com.beltelio;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Form posts to the backend stand-in, as other screens or other users' apps make them. */
public class BackendCalls {

    public static void post(String endpoint, String userId, String friendId) throws Exception {
        // The values go in unencoded, so ids must be URL-safe text such as plain digits.
        form(endpoint, "user_id=" + userId + "&friend_id=" + friendId);
    }

    /** The reply to a form (name=value&...). */
    public static String form(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://backend.example/service/" + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the calling test.
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
