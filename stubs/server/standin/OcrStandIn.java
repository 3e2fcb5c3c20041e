// Stand-in for the OCR server that reads a car plate: POST /OCRCarNoDetect/v2 with a multipart part
// "datafile" (a JPEG). The picture is read by Debian's tesseract (Korean), and the answer is the
// OCRCarNoDetect XML: 000 with carNo, 302 for no picture, 303 when no plate is read.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrStandIn implements HttpHandler {

    private static final Pattern PLATE = Pattern.compile("\\d{2,3}[가-힣]\\d{4}");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final byte[] picture = datafile(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes());
        final String xml;
        if (picture == null || picture.length == 0) {
            xml = result("302", "이미지가 없거나 잘못 전송되었습니다.", null);
        } else {
            final Path file = Files.createTempFile("ocr", ".jpg");
            try {
                Files.write(file, picture);
                final Matcher plate = PLATE.matcher(read(file));
                xml = plate.find() ? result("000", "인식 성공", plate.group()) : result("303", "미인식", null);
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                Files.deleteIfExists(file);
            }
        }
        final byte[] out = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Runs tesseract on the picture and keeps only Hangul syllables and digits. */
    private static String read(Path file) throws IOException, InterruptedException {
        final Process process = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "kor", "--psm", "7")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        final String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return text.replaceAll("[^가-힣0-9]", "");
    }

    /** Returns the body of the part named "datafile", or null when there is none. */
    private static byte[] datafile(String contentType, byte[] body) {
        final int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        final byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        final byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            final int next = indexOf(body, boundary, start + boundary.length);
            final int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            final String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"datafile\"")) {
                // The part's data ends with the CRLF that comes before the next boundary.
                return Arrays.copyOfRange(body, headersEnd + blank.length, Math.max(headersEnd + blank.length, next - 2));
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        for (int i = from; i <= data.length - needle.length; i++) {
            int j = 0;
            while (j < needle.length && data[i + j] == needle[j]) {
                j++;
            }
            if (j == needle.length) {
                return i;
            }
        }
        return -1;
    }

    private static String result(String code, String desc, String carNo) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<OCRCarNoDetect><resultCode>" + code + "</resultCode><resultDesc>"
                + desc + "</resultDesc>" + (carNo == null ? "" : "<carNo>" + carNo + "</carNo>") + "</OCRCarNoDetect>";
    }
}
