/*
 * Builds the main-thread dispatcher on an asynchronous Handler, so its messages are not held back
 * by the main looper's sync barriers. createHandler picks the way to make that Handler by API
 * level. If anything in that setup throws, mainDispatcher becomes null instead of failing.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatchers {
    @Volatile
    private var choreographer: Choreographer? = null

    val mainDispatcher: HandlerDispatcher? =
        runCatching {
            HandlerContext(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()

    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            // From API 28, the static Handler.createAsync is called through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .let { it.invoke(null, looper) as Handler}
            } else {
                // Below API 28, the hidden (Looper, Callback, Boolean) constructor is used with
                // async = true. If that constructor is not found, the result is an ordinary
                // synchronous Handler.
                try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    ).newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    Handler(looper) // Fallback to synchronous constructor
                }
            }
        } else {
            Handler(looper)
        }
    }
}
