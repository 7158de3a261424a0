package app.actions

import androidx.appcompat.app.AppCompatActivity
import result.ApiClient
import session.Session

/**
 * A login screen as the login jobs (AsyncActionJob kind 0, BackgroundTasks.loginWithCode) drive
 * it: the program's LoginActivity and the other version's.
 */
abstract class LoginScreen : AppCompatActivity() {
    abstract val session: Session
    abstract val api: ApiClient
    abstract fun setBusy(busy: Boolean, msg: String?)
    abstract fun showStatus(msg: String, error: Boolean)
    abstract fun goToMain()
}
