package net.selrelio;

import fb.z_2;

import java.io.IOException;

import oa.g_2;
import oa.i_2;

import vb.h_2;

/**
 * Reads header lines from a source until an empty line, with a limit on the total characters read.
 */
public final class HeaderReader {
    public static final Companion Companion = new Companion(null);

    private final h_2 source;
    private long limit;

    public  HeaderReader(h_2 source) {
        super();
        i_2.f(source, "source");
        this.source = source;
        // Budget of 262144 characters (256 * 1024) shared by all lines read through this reader.
        this.limit = 256*1024L;
    }

    public final z_2 readHeaders() throws IOException {
        z_2.a_2 builder = new z_2.a_2();
        while (true) {
            String line = readLine();
            // An empty line ends the header block and is not added.
            if (line.length() == 0) break;
            builder.c(line);
        }
        return builder.f();
    }

    public final String readLine() throws IOException {
        String line = this.source.R(this.limit);
        // The budget shrinks across calls; after a 100-character line, 262044 remain.
        this.limit -= line.length();
        return line;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(g_2 $constructor_marker) {
           this();
        }
    }
}
