/*
 * Reads a header block line by line from an okio source into okhttp Headers, stopping at the first
 * empty line. One limit, starting at 262144 (256*1024), is shared across all lines and reduced by
 * each line's length, so the cap applies to the whole block rather than to each line.
 */
package net.selrelio;

import okhttp3.Headers;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okio.BufferedSource;

/**
 * Reads header lines from a source until an empty line, with a limit on the total characters read.
 */
public final class HeaderReader {
    public static final Companion Companion = new Companion(null);

    private final BufferedSource source;
    private long limit;

    public  HeaderReader(BufferedSource source) {
        super();
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
        this.limit = 256*1024L;
    }

    public final Headers readHeaders() throws IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = readLine();
            // The empty line ends the block and is not passed to the builder.
            if (line.length() == 0) break;
            builder.addLenient$okhttp(line);
        }
        return builder.build();
    }

    public final String readLine() throws IOException {
        // readUtf8LineStrict throws if no line end appears within the remaining limit. For
        // example, after a 100-character line the next line may use at most 262044.
        String line = this.source.readUtf8LineStrict(this.limit);
        this.limit -= line.length();
        return line;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker $constructor_marker) {
           this();
        }
    }
}
