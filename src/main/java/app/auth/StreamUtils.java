/*
 * Reads an HTTP response body into one UTF-8 string, and builds random strings from an
 * alphanumeric table with SecureRandom, which AuthClient uses as new passwords.
 */
package app.auth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.Random;

public class StreamUtils {

    public static String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
        StringBuilder builder = new StringBuilder();
        String line = "";

        // readLine drops line breaks, so a multi-line body is returned with its lines joined
        // directly.
        while ((line = in.readLine()) != null) {

            builder.append(line);
        }
        return builder.toString();
    }

    public static String randomString(int len) {
        char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWZYZabcdefghijklmnopqrstuvwxyz".toCharArray();
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }
}
