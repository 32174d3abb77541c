/*
 * Part of the stand-in for the social network's server (see Backend): reads the fields and files
 * of a request body, URL-encoded or multipart/form-data, as Retrofit 1.9 sends them.
 */
package backend;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads request fields and files: parse picks the reader by the Content-Type prefix, ignoring
 * case. URL-encoded text is split on "&" into name and value pairs, each percent-decoded as UTF-8,
 * and a later duplicate name replaces an earlier one. Multipart bodies are cut at each
 * "--boundary"; parts that carry a filename go to files, the rest go to fields, and parts typed as
 * JSON are first unwrapped to a String through Gson. A missing content type, an empty body, a
 * missing boundary or any other type gives an empty form, and malformed percent-encoding is kept
 * as it was sent.
 */
final class Form {

    /**
     * An uploaded file: its name as sent, its MIME type and its bytes.
     */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final Map<String, String> fields = new HashMap<>();
    final Map<String, Part> files = new HashMap<>();

    static Form parse(String contentType, byte[] body) {
        Form form = new Form();
        if (contentType == null || body.length == 0) {
            return form;
        }
        String lower = contentType.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            form.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/form-data")) {
            String boundary = parameter(contentType, "boundary");
            if (boundary != null) {
                form.parseMultipart(boundary, body);
            }
        }
        return form;
    }

    /**
     * Fields of a query string or of a URL-encoded body.
     */
    static Map<String, String> decodePairs(String text) {
        Form form = new Form();
        if (text != null) {
            form.parseUrlEncoded(text);
        }
        return form.fields;
    }

    private void parseUrlEncoded(String text) {
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(decode(name), decode(value));
        }
    }

    private void parseMultipart(String boundary, byte[] body) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" right after a delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            start = skipLineEnd(body, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                return;
            }
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                return;
            }
            int end = next;
            // The line break before the next delimiter belongs to the delimiter.
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, end - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            addPart(headers, data);
            pos = next;
        }
    }

    private void addPart(String headers, byte[] data) {
        String disposition = null;
        String type = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-disposition")) {
                disposition = value;
            } else if (name.equals("content-type")) {
                type = value;
            }
        }
        if (disposition == null) {
            return;
        }
        String name = parameter(disposition, "name");
        String fileName = parameter(disposition, "filename");
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.put(name, new Part(fileName, type, data));
            return;
        }
        String value = new String(data, StandardCharsets.UTF_8);
        // Retrofit writes parts that are not Strings (an int, say) through its JSON converter.
        if (type != null && type.toLowerCase().startsWith("application/json")) {
            value = new Gson().fromJson(value, String.class);
        }
        fields.put(name, value);
    }

    /**
     * A parameter of a header value such as: form-data; name="UserName"; filename="a.jpg".
     */
    private static String parameter(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int pos) {
        if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
            return pos + 2;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
