package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.IInterface;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The TV system's channel provider (the host's): channels and preview programs kept in memory, under
 * TvContract's authority, with the TV input service that takes the request to show a channel.
 */
public class TvProvider extends ContentProvider {
    public final List<ContentValues> channels = new ArrayList<>();
    public final List<ContentValues> programs = new ArrayList<>();

    /** Registers the provider for TvContract's authority and the tv_input service, as a TV has them. */
    public static TvProvider install() throws Exception {
        TvProvider provider = Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        addTvInputService();
        return provider;
    }

    /** The TV system's input service, which takes the request to show the channel and answers nothing else. */
    @SuppressWarnings("unchecked")
    private static void addTvInputService() throws Exception {
        Class<? extends IInterface> type = (Class<? extends IInterface>) Class.forName("android.media.tv.ITvInputManager");
        Object service = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == List.class) return new ArrayList<>();
            if (r == boolean.class) return false;
            if (r == int.class || r == long.class) return r == int.class ? (Object) 0 : (Object) 0L;
            return null;
        });
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, type, (IInterface) service);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> table = uri.getPath().startsWith("/channel") ? channels : programs;
        table.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, table.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name"});
        for (int i = 0; i < channels.size(); i++) {
            cursor.addRow(new Object[] {i + 1L, channels.get(i).getAsString("display_name")});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = programs.size();
        programs.clear();
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
