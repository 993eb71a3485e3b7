/*
 * THE START: plays the phone under Robolectric. It starts the backend stand-in (BackendStub), writes
 * the signed-in session into the app's preferences as the sign-in service would (a stand-in too),
 * launches the Activity named by -Dstart (the home screen when none is named) with -Dextras
 * (key=value pairs, comma separated), lets the main looper run until the requests settle, prints the
 * screen's visible texts and writes target/screen.png.
 *
 *   mvn -q test -Dtest=AppHost -Dstart=app.chat.group.ParticipantsActivity -Dextras=conversation_id=conv-1
 */
package stubs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.AppDataManager
import org.robolectric.RuntimeEnvironment
import co.kevin.hvauq.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
class AppHost {

    @Test
    fun start() {
        val backend = startBackend()
        backend.reset()
        signIn()
        val name = System.getProperty("start")?.takeIf { it.isNotBlank() } ?: "app.wellenia.HomeActivity"
        val intent = Intent(RuntimeEnvironment.getApplication(), Class.forName(name))
        System.getProperty("extras")?.split(',')?.filter { it.contains('=') }?.forEach {
            val (key, value) = it.split('=', limit = 2)
            value.toIntOrNull()?.let { number -> intent.putExtra(key, number) } ?: intent.putExtra(key, value)
        }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
        settle()
        val root = activity.window.decorView
        visibleTexts(root).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        const val TOKEN_SIGNED_OUT = "expired-token"

        /** The app's io tasks from the moment each is handed to the pool until it ends. */
        private val pending = AtomicInteger()

        private val io = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }.let { pool ->
            Schedulers.from(Executor { task ->
                pending.incrementAndGet()
                pool.execute { try { task.run() } finally { pending.decrementAndGet() } }
            })
        }.also { scheduler -> RxJavaPlugins.setIoSchedulerHandler { scheduler } }

        /** Starts the stand-in where the app's api_base_url points, and keeps the app's io work countable. */
        fun startBackend(): BackendStub {
            return BackendStub.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url))
        }

        /** Writes the session the sign-in service would: a student's, unless another type or token is given. */
        fun signIn(token: String = BackendStub.TOKEN, userType: Int = 1) {
            RuntimeEnvironment.getApplication()
                    .getSharedPreferences(AppDataManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(AppDataManager.KEY_ACCESS_TOKEN, token)
                    .putInt(AppDataManager.KEY_STUDENT_ID, BackendStub.STUDENT_ID)
                    .putInt(AppDataManager.KEY_USER_TYPE, userType)
                    .commit()
        }

        /** Runs the main looper until no request is in flight and nothing is left to deliver. */
        fun settle(timeoutMillis: Long = 20000) {
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + timeoutMillis
            var quiet = 0
            while (quiet < 3 && System.currentTimeMillis() < end) {
                looper.idle()
                quiet = if (pending.get() == 0 && looper.isIdle) quiet + 1 else 0
                Thread.sleep(5)
            }
        }

        fun visibleTexts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
            else -> emptyList()
        }
    }
}
