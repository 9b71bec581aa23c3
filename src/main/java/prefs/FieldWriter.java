/*
 * Declares chainable put methods for boolean, long, int and Object values under a string key, each
 * returning a FieldWriter, possibly throwing IOException, and marked deprecated.
 */
package prefs;

import java.io.IOException;

public interface FieldWriter {
    @Deprecated
    FieldWriter putBoolean(String key, boolean value) throws IOException;
    
    @Deprecated
    FieldWriter putLong(String key, long value) throws IOException;
    
    @Deprecated
    FieldWriter putInt(String key, int value) throws IOException;
    
    @Deprecated
    FieldWriter putObject(String key, Object value) throws IOException;
}
