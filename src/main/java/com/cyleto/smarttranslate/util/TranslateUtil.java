/*
 * Builds a cold Observable that signs and POSTs one translation request on each subscription and
 * emits the raw reply body. The address, app id and key are read from AppContent when the request
 * runs, so a changed setting takes effect on the next subscription. The sign is the hex MD5 of the
 * app id, the text, a random salt and the key, and md5 produces that hex form.
 */
package com.cyleto.smarttranslate.util;

import com.cyleto.smarttranslate.base.AppContent;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

/**
 * The translation service (Baidu's general translation API). The address, app id and key are
 * settings read through AppContent; the defaults are the public address and placeholders.
 */
public class TranslateUtil {
    public static final String TRANSLATE_URL = "TRANSLATE_URL";
    public static final String TRANSLATE_APP_ID = "TRANSLATE_APP_ID";
    public static final String TRANSLATE_KEY = "TRANSLATE_KEY";
    private static final String DEFAULT_URL = "https://fanyi-api.baidu.com/api/trans/vip/translate";
    private static final String DEFAULT_APP_ID = "YOUR_APP_ID";
    private static final String DEFAULT_KEY = "YOUR_KEY";

    /**
     * One request when subscribed: emits the reply body (a JSON object, with error_code when the
     * service refused), or an error when the service cannot be reached.
     */
    public static Observable<String> getTranslate(final String text, final String from, final String to) {
        // fromCallable runs the network work on whatever scheduler the subscriber picks. Any
        // exception, including a timeout or an HTTP error status raised by getInputStream, becomes
        // onError.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                AppContent app = AppContent.getInstance();
                String appId = app.getString(TRANSLATE_APP_ID, DEFAULT_APP_ID);
                // A fresh salt for each request changes the sign even for identical text;
                // nextInt(Integer.MAX_VALUE) keeps the salt non-negative.
                String salt = String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE));
                // The sign is computed over the raw text, before any URL encoding.
                String sign = md5(appId + text + salt + app.getString(TRANSLATE_KEY, DEFAULT_KEY));
                String body = "q=" + URLEncoder.encode(text, "UTF-8") + "&from=" + from + "&to=" + to
                        + "&appid=" + URLEncoder.encode(appId, "UTF-8") + "&salt=" + salt + "&sign=" + sign;
                HttpURLConnection conn = (HttpURLConnection) new URL(app.getString(TRANSLATE_URL, DEFAULT_URL)).openConnection();
                try {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Both connecting and reading give up after ten seconds, and the timeout
                    // reaches the subscriber as an error.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    // The body is fully written and closed before getInputStream, which sends the
                    // request and waits for the reply.
                    out.close();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        reply.write(buffer, 0, n);
                    }
                    in.close();
                    return reply.toString("UTF-8");
                } finally {
                    // Disconnecting in finally releases the connection both on success and when
                    // any step throws.
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, as the service's sign.
     */
    static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns the signed byte into 0 to 255, so %02x always yields two
            // digits; e.g. byte -1 becomes ff and byte 10 becomes 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
