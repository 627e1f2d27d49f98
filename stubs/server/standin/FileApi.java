package standin;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Stand-in for a plain HTTP file server, such as the ones com.ff.download.DownloadManager fetches
 * from. A GET of a served path answers the file's bytes from {@link State#files}: all of them (200),
 * or the part that a "Range: bytes=FIRST-[LAST]" header asks for (206 with Content-Range; a last
 * byte past the end means the end; a first byte past the end gives 416). A Range header in another
 * form is ignored, as a server ignores a range that it cannot read. A body can be slowed to a number
 * of bytes per 10 ms, so that a test can cut a download midway.
 */
public class FileApi {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** Serves bytes under path (on any host); bytesPer10Ms 0 sends at full speed. */
    public static void serve(final StandIn s, final String path, byte[] bytes, final int bytesPer10Ms) {
        synchronized (s.state) {
            s.state.files.put(path, bytes);
        }
        s.route("GET", path, new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                byte[] file;
                synchronized (s.state) {
                    file = s.state.files.get(path);
                }
                if (file == null) return new MockResponse().setResponseCode(404);
                MockResponse response = new MockResponse().setHeader("Accept-Ranges", "bytes");
                long first = 0, last = file.length - 1;
                Matcher range = RANGE.matcher(String.valueOf(req.header("Range")));
                if (range.matches()) {
                    first = Long.parseLong(range.group(1));
                    if (!range.group(2).isEmpty()) last = Math.min(last, Long.parseLong(range.group(2)));
                    if (first > last) {
                        return response.setResponseCode(416).setHeader("Content-Range", "bytes */" + file.length);
                    }
                    response.setResponseCode(206)
                            .setHeader("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
                }
                response.setBody(new Buffer().write(file, (int) first, (int) (last - first + 1)));
                if (bytesPer10Ms > 0) response.throttleBody(bytesPer10Ms, 10, TimeUnit.MILLISECONDS);
                return response;
            }
        });
    }
}
