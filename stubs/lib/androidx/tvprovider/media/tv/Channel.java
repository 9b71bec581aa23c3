// Stand-in for androidx.tvprovider's Channel (androidx.tvprovider:tvprovider, not served by the registry):
// a TV provider channel row, kept as the column values of android.media.tv.TvContract.Channels.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;

public final class Channel {

    private static final long INVALID_ID = -1;

    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? INVALID_ID : id;
    }

    public String getDisplayName() {
        return values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
    }

    public String getType() {
        return values.getAsString(TvContract.Channels.COLUMN_TYPE);
    }

    public String getInputId() {
        return values.getAsString(TvContract.Channels.COLUMN_INPUT_ID);
    }

    /** The values to insert or update; the row id is left out, the provider assigns it. */
    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(TvContract.Channels._ID);
        return copy;
    }

    /** Reads the columns the cursor holds (a query may project only some of them). */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            if (cursor.isNull(i)) continue;
            if (TvContract.Channels._ID.equals(column)) {
                values.put(column, cursor.getLong(i));
            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                values.put(column, cursor.getLong(i));
            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                values.put(column, cursor.getBlob(i));
            } else {
                values.put(column, cursor.getString(i));
            }
        }
        return new Channel(values);
    }

    /**
     * In this stub only the id, display name, type, input id and app link intent can be set or
     * read; the androidx Channel and its Builder also carry other channel columns, such as the
     * description and the app link's texts.
     */
    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setId(long id) {
            values.put(TvContract.Channels._ID, id);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setInputId(String inputId) {
            values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
            return this;
        }

        public Builder setAppLinkIntent(Intent intent) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
