/*
 * Base for Robolectric screen tests. Before each test the backend is obtained and reset; open then
 * signs in, launches the screen with its extras and lets pending work settle. click settles after
 * each tap so assertions see finished results, while type only sets text, so a click must follow
 * to send anything.
 */
package app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stubs.AppHost
import stubs.BackendStub

/**
 * A screen under test: the stand-in backend reset, a signed-in session, and the screen's controls.
 */
abstract class ScreenTest<A : Activity>(private val screen: Class<A>) {

    protected lateinit var backend: BackendStub
    protected lateinit var activity: A

    @Before
    fun startBackend() {
        backend = AppHost.startBackend()
        backend.reset()
    }

    protected fun open(vararg extras: Pair<String, Any>, token: String = BackendStub.TOKEN, userType: Int = 1): A {
        AppHost.signIn(token, userType)
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
        // Int values go in as Int extras; any other value is stored as its string form.
        extras.forEach { (key, value) -> if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value.toString()) }
        activity = Robolectric.buildActivity(screen, intent).setup().get()
        AppHost.settle()
        return activity
    }

    protected fun click(id: Int, root: View = activity.window.decorView) {
        root.findViewById<View>(id).performClick()
        AppHost.settle()
    }

    protected fun type(id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /**
     * root defaults to the whole window; pass a row view to read a view inside that row only.
     */
    protected fun text(id: Int, root: View = activity.window.decorView) = root.findViewById<TextView>(id).text.toString()

    protected fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
}
