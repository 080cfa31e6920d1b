/*
 * Adds AWS Signature Version 4 headers for the s3 service to an HttpURLConnection. The two public
 * methods differ only in how they hash the payload, either an empty body or a file's bytes. Each
 * hands the hex digest to sign, which builds the canonical request from the connection's method
 * and URL, derives the signing key from the secret and the scope, and sets the host, content hash,
 * date and authorization headers. The connection's method and URL must already be final, and its
 * headers still settable, before either method is called.
 */
package org.lanvedor.myhealth.utilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests to the file storage (S3) with AWS Signature Version 4: accessKey and secretKey
 * are the two values of the Orion device data.
 */
public class AWSRequestBuilder {

    private static final String ALGORITHM = "AWS4-HMAC-SHA256";
    private static final String SERVICE = "s3";
    private static final String DEFAULT_REGION = "us-east-1";
    /**
     * Lower-case names in sorted order; sign writes the canonical header lines in this same order,
     * and the two must match.
     */
    private static final String SIGNED_HEADERS = "host;x-amz-content-sha256;x-amz-date";

    /**
     * Signs a request without a body (a download).
     */
    public static void setAuthorization(HttpURLConnection conn, String accessKey, String secretKey) throws Exception {
        // A request without a body still signs the hash of zero bytes as its payload.
        sign(conn, hex(sha256(new byte[0])), accessKey, secretKey);
    }

    /**
     * Signs an upload whose body is the content of the given file.
     */
    public static void setAuthorizationFromFile(HttpURLConnection conn, String fileName, String accessKey,
                                                String secretKey) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new FileInputStream(fileName)) {
            // Hashes the file in 8 KB chunks so it never has to be held in memory; the bytes later
            // sent must be exactly these for the signature to hold.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        sign(conn, hex(digest.digest()), accessKey, secretKey);
    }

    private static void sign(HttpURLConnection conn, String payloadHash, String accessKey, String secretKey) throws Exception {
        URL url = conn.getURL();
        // The port appears only when it is explicit and not the scheme's default, as in host:8080.
        String host = url.getPort() == -1 || url.getPort() == url.getDefaultPort() ? url.getHost() : url.getHost() + ":" + url.getPort();
        // One timestamp feeds both date strings, so the full date and the scope date cannot fall
        // on different days.
        Date now = new Date();
        String amzDate = utc("yyyyMMdd'T'HHmmss'Z'", now);
        String dateStamp = utc("yyyyMMdd", now);
        String region = region(url.getHost());

        // The lines are the method, the encoded path, the sorted query, each signed header as
        // name:value, an empty line closing the header block, the signed header names, and the
        // payload hash.
        String canonicalRequest = conn.getRequestMethod() + "\n"
                + canonicalPath(url.getPath()) + "\n"
                + canonicalQuery(url.getQuery()) + "\n"
                + "host:" + host + "\n"
                + "x-amz-content-sha256:" + payloadHash + "\n"
                + "x-amz-date:" + amzDate + "\n"
                + "\n"
                + SIGNED_HEADERS + "\n"
                + payloadHash;
        String scope = dateStamp + "/" + region + "/" + SERVICE + "/aws4_request";
        String stringToSign = ALGORITHM + "\n" + amzDate + "\n" + scope + "\n"
                + hex(sha256(canonicalRequest.getBytes(StandardCharsets.UTF_8)));

        // Each HMAC keys the next, so the date, region, service and terminator narrow the key to
        // this scope in turn.
        byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), dateStamp);
        key = hmac(key, region);
        key = hmac(key, SERVICE);
        key = hmac(key, "aws4_request");
        String signature = hex(hmac(key, stringToSign));

        // setRequestProperty fails once the connection is open, so signing must happen before
        // connect or before any stream is taken.
        conn.setRequestProperty("host", host);
        conn.setRequestProperty("x-amz-content-sha256", payloadHash);
        conn.setRequestProperty("x-amz-date", amzDate);
        conn.setRequestProperty("authorization", ALGORITHM + " Credential=" + accessKey + "/" + scope
                + ", SignedHeaders=" + SIGNED_HEADERS + ", Signature=" + signature);
    }

    /**
     * Region of a bucket host such as bucket.s3.us-west-2.amazonaws.com or s3-us-west-2...; other
     * hosts use the default region.
     */
    private static String region(String host) {
        // my-bucket.s3.eu-central-1.amazonaws.com gives eu-central-1 and
        // s3-eu-west-1.amazonaws.com gives eu-west-1; bucket.s3.amazonaws.com, where amazonaws
        // follows s3, falls through to the default.
        String[] parts = host.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("s3") && i + 1 < parts.length && !parts[i + 1].equals("amazonaws")) {
                return parts[i + 1];
            }
            if (parts[i].startsWith("s3-")) {
                return parts[i].substring(3);
            }
        }
        return DEFAULT_REGION;
    }

    private static String canonicalPath(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        StringBuilder encoded = new StringBuilder();
        // The -1 limit keeps empty segments, so "/docs/a b.txt" becomes "/docs/a%20b.txt" and a
        // trailing slash survives; the final slash added by the loop is then removed.
        for (String segment : path.split("/", -1)) {
            encoded.append(uriEncode(segment)).append('/');
        }
        return encoded.substring(0, encoded.length() - 1);
    }

    private static String canonicalQuery(String query) {
        if (query == null || query.isEmpty()) {
            return "";
        }
        String[] pairs = query.split("&");
        // Pairs are sorted as raw name=value text before encoding: "b=2&a=1" becomes "a=1&b=2",
        // and a bare "acl" becomes "acl=".
        java.util.Arrays.sort(pairs);
        StringBuilder result = new StringBuilder();
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(uriEncode(name)).append('=').append(uriEncode(value));
        }
        return result.toString();
    }

    private static String uriEncode(String value) {
        StringBuilder result = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xff turns the negative bytes of multi-byte characters into 128 to 255,
            // so they are escaped rather than matched; "é" becomes "%C3%A9".
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                result.append(c);
            } else {
                result.append(String.format(Locale.US, "%%%02X", b & 0xff));
            }
        }
        return result.toString();
    }

    private static String utc(String pattern, Date date) {
        // Creates a new formatter per call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII, and UTC gives the Z time the header states.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // Writes two lower-case digits per byte; the mask drops the sign, so byte -1 gives
            // "ff".
            result.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return result.toString();
    }
}
