/*
 * Signs outgoing OkHttp requests. intercept classifies each request by URL and method, then builds
 * a signing string from a request type, the encoded path, any decoded query text and the body
 * text, and hashes it with digestHex. The hash input is either a fixed concatenation around
 * clientId and a stored salt or, once SpUtils holds a token, the stored template filled by
 * fillTemplate. One second-resolution timestamp feeds both the hash and a header, and it is sent
 * alongside client, device and environment headers. Eligible bodies are encoded with BodyCodec
 * before sending, and responses are decoded on the way back.
 */
package app.signing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import crypto.StringMixer;

import util.BodyCodec;
import util.SpUtils;

public class SignInterceptor implements Interceptor {
    /**
     * Created lazily and shared by every digestHex call; digestHex is synchronized because reset,
     * update and digest on this one instance must not interleave across threads.
     */
    private static MessageDigest digest = null;

    private static final String KEY_PREFIX = StringMixer.mix("", "");
    public static String clientId = StringMixer.mix("", "");
    /**
     * Public and mutable; the signing code also uses it as the default whenever a stored salt
     * lookup comes back without a value.
     */
    public static String salt = StringMixer.mix("", "");

    /**
     * The format string receives, in order, the mixed lead and separator, the seconds value,
     * clientId and an empty string.
     */
    private static String buildTimestampParam(boolean firstParam, long ts) {
        String format = StringMixer.mix("", "");
        String lead = firstParam ? "" : "";
        String separator = firstParam ? "" : "";
        return String.format(format, StringMixer.mix(lead, separator), ts, clientId, "");
    }

    /**
     * A stored value is returned as is; only an empty one triggers a new random UUID, which is
     * written through SpUtils and returned.
     */
    private String getOrCreateDeviceId() {
        String stored = SpUtils.getInstance().getString(StringMixer.mix("", ""), "");
        if (stored.isEmpty()) {
            String newId = UUID.randomUUID().toString();
            SpUtils.getInstance().putString(StringMixer.mix("", ""), newId);
            stored = newId;
        }
        return stored;
    }

    /**
     * The stored user value comes first, followed by the current time formatted with the mixed
     * pattern.
     */
    private String buildTimestampToken() {
        String dateStr = new SimpleDateFormat(StringMixer.mix("", ""), Locale.CHINA)
                .format(System.currentTimeMillis());
        String userId = SpUtils.getInstance().getString(StringMixer.mix("", ""), "");
        return userId + dateStr;
    }

    /**
     * A null endpoint, or one without marker, comes back unchanged. Otherwise the mixed substrings
     * already in the endpoint choose which parameter form is added, and if neither condition holds
     * nothing is added.
     */
    public static String appendTimestamp(String endpoint, String marker) {
        if (endpoint != null && endpoint.contains(marker)) {
            // Whole seconds, so 12345678 ms becomes 12345.
            long seconds = System.currentTimeMillis() / 1000L;
            if (endpoint.contains(StringMixer.mix("", "")) && !endpoint.contains(StringMixer.mix("", ""))) {
                endpoint += buildTimestampParam(false, seconds);
            } else if (!endpoint.contains(StringMixer.mix("", ""))) {
                endpoint += buildTimestampParam(true, seconds);
            }
        }
        return endpoint;
    }

    public static synchronized String digestHex(String input) {
        try {
            // Null or empty input yields null, and so does an unavailable algorithm or encoding in
            // the catch below.
            if (input == null || input.length() == 0) {
                return null;
            }

            if (digest == null) {
                digest = MessageDigest.getInstance(StringMixer.mix("", ""));
            }

            digest.reset();
            digest.update(input.getBytes(StringMixer.mix("", "")));

            byte[] rawBytes = digest.digest();
            StringBuffer hexBuilder = new StringBuffer();

            for (int i = 0; i < rawBytes.length; i++) {
                // Masking with 255 turns the signed byte into 0..255, so -1 becomes ff; a
                // one-digit result such as a (for 10) gets the mixed prefix appended first.
                String hex = Integer.toHexString(rawBytes[i] & 255);
                if (hex.length() == 1) {
                    hexBuilder.append(StringMixer.mix("", ""));
                }
                hexBuilder.append(Integer.toHexString(rawBytes[i] & 255));
            }

            return hexBuilder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
            return null;
        }
    }

    // Fills the stored signing template's placeholders, then inserts the request path.
    private static String fillTemplate(long timestamp, String path, String customParam) {
        String template = SpUtils.getInstance().getString(StringMixer.mix("", ""));
        HashMap<String, String> params = new HashMap<>();
        params.put(StringMixer.mix("", ""), clientId);
        params.put(StringMixer.mix("", ""), timestamp + "");
        // A null or empty customParam falls back to a mixed default, so that placeholder is still
        // replaced.
        if (customParam != null && !customParam.isEmpty()) {
            params.put(StringMixer.mix("", ""), customParam);
        } else {
            params.put(StringMixer.mix("", ""), StringMixer.mix("", ""));
        }
        params.put(StringMixer.mix("", ""), SpUtils.getInstance().getString(StringMixer.mix("", "")));
        params.put(StringMixer.mix("", ""), SpUtils.getInstance().getString(StringMixer.mix("", ""), salt));

        for (String key : params.keySet()) {
            // Each key is formatted into its placeholder, and the loop repeats until no occurrence
            // of it remains in the template.
            String placeholder = String.format(StringMixer.mix("", ""), key);
            while (template.contains(placeholder)) {
                template = template.replace(placeholder, params.get(key));
            }
        }

        // The path goes in only after all parameters, so placeholder-like text inside the path is
        // never substituted.
        while (template.contains(StringMixer.mix("", ""))) {
            template = template.replace(StringMixer.mix("", ""), path);
        }
        return template;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl oldHttpUrl = request.url().newBuilder().build();
        // This one value is used both in the hash and in the timestamp header, so the two always
        // agree.
        long timestamp = System.currentTimeMillis() / 1000L;

        String requestType = StringMixer.mix("", "");
        String requestBody = "";
        String queryString = "";
        String encryptedBody = "";

        // A request counts as an API call only when its URL contains none of the listed mixed
        // substrings and its lowercased method matches the mixed value.
        boolean isApiCall = !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && !oldHttpUrl.toString().contains(StringMixer.mix("", "")) && !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && !oldHttpUrl.toString().contains(StringMixer.mix("", "")) && !oldHttpUrl.toString().contains(StringMixer.mix("", ""))
                && StringMixer.mix("", "").equals(request.method().toLowerCase());

        RequestBody requestBodyObj;

        if (isApiCall) {
            if (request.body() != null && request.body().toString().length() > 0) {
                Buffer buffer = new Buffer();
                try {
                    // The body is copied into a buffer rather than consumed, so its UTF-8 text can
                    // be signed and its encoded form sent instead.
                    request.body().writeTo(buffer);
                    requestBody = buffer.readUtf8();
                    encryptedBody = BodyCodec.encode(requestBody);
                    // For these URLs the body text is removed from the signed path and the request
                    // type changes, but encryptedBody is kept.
                    if (oldHttpUrl.toString().contains(StringMixer.mix("", "")) ||
                            oldHttpUrl.toString().contains(StringMixer.mix("", "")) ||
                            oldHttpUrl.toString().contains(StringMixer.mix("", "")) ||
                            oldHttpUrl.toString().contains(StringMixer.mix("", "")) ||
                            oldHttpUrl.toString().contains(StringMixer.mix("", ""))) {
                        requestType = StringMixer.mix("", "");
                        requestBody = "";
                    }
                } catch (IOException e) {
                    // A read failure is only printed, and the request is still signed and sent
                    // with whichever of the two body values were assigned before it.
                    e.printStackTrace();
                }
            }
        } else {
            requestType = StringMixer.mix("", "");
            if (StringMixer.mix("", "").equals(request.method()) && oldHttpUrl.toString().lastIndexOf(StringMixer.mix("", "")) > 0) {
                // An UnsupportedEncodingException from decoding is an IOException, so it
                // propagates out of intercept.
                String fullUrl = URLDecoder.decode(oldHttpUrl.toString(), StringMixer.mix("", ""));
                queryString = fullUrl.substring(fullUrl.lastIndexOf(StringMixer.mix("", "")) + 1);
            }
        }

        // Checked after both branches, so this URL match overrides any type chosen above.
        if (oldHttpUrl.toString().contains(StringMixer.mix("", ""))) {
            requestType = StringMixer.mix("", "");
        }

        String token = SpUtils.getInstance().getString(StringMixer.mix("", ""));
        // With request type T, path /a, query b=1 and no body, the signed path is T/ab=1.
        String path = requestType + oldHttpUrl.encodedPath() + queryString + requestBody;
        String sign;
        String envHeader = request.headers().get(StringMixer.mix("", ""));
        if (envHeader == null || envHeader.isEmpty()) {
            envHeader = StringMixer.mix("", "");
        }


        // With no stored token, the hash covers clientId, stored salt, path, timestamp, stored
        // salt and clientId, in that order; otherwise the stored template decides the layout.
        if (token.isEmpty()) {
            StringBuffer strShaSum = new StringBuffer()
                    .append(clientId)
                    .append(SpUtils.getInstance().getString(StringMixer.mix("", ""), salt))
                    .append(path)
                    .append(timestamp)
                    .append(SpUtils.getInstance().getString(StringMixer.mix("", ""), salt))
                    .append(clientId);
            sign = digestHex(strShaSum.toString());
        } else {
            sign = digestHex(fillTemplate(timestamp, path, envHeader));
        }

        Request.Builder builder = request.newBuilder();
        // addHeader appends values, so any existing headers with these names stay on the request.
        Request.Builder addHeader = builder.addHeader(StringMixer.mix("", ""), timestamp + "")
                .addHeader(StringMixer.mix("", ""), clientId)
                .addHeader(StringMixer.mix("", ""), sign)
                .addHeader(StringMixer.mix("", ""), getOrCreateDeviceId())
                .addHeader(StringMixer.mix("", ""), requestType)
                .addHeader(StringMixer.mix("", ""), SpUtils.getInstance().getString(StringMixer.mix("", "")))
                .addHeader(StringMixer.mix("", ""), envHeader);

        // The extra token header is added only when the stored value is non-empty.
        if (!SpUtils.getInstance().getString(StringMixer.mix("", "")).isEmpty()) {
            addHeader.addHeader(StringMixer.mix("", ""), buildTimestampToken());
        }

        builder.url(oldHttpUrl);
        // Replace the outgoing body with its encoded form.
        if (!StringMixer.mix("", "").equals(requestType) && !encryptedBody.isEmpty()) {
            requestBodyObj = RequestBody.create(MediaType.parse(StringMixer.mix("", "")), encryptedBody);
            builder.method(request.method(), requestBodyObj);
        }

        Response response = chain.proceed(builder.build());
        // string() consumes the body, so both branches must rebuild the response; the decoded text
        // replaces it only when decoding yields something, and otherwise the original text is
        // restored.
        if (response.body() != null && !StringMixer.mix("", "").equals(requestType)) {
            String body = response.body().string();
            if (BodyCodec.decode(body).length() > 0) {
                response = response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), BodyCodec.decode(body)))
                        .build();
            } else {
                response = response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), body))
                        .build();
            }
        }
        return response;
    }
}
