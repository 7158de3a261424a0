/*
 * Runs the login screen, which fills its fields from the Session singleton and then waits
 * for one of two actions: a credential login or a device activation. Both actions first copy a
 * non-blank server field into the session through applyServerField. They then call setBusy, which
 * shows progress and disables both buttons, and then launch the program's login job for this
 * activity in the activity's lifecycle scope. The static on* methods take the activity as
 * their first argument, so the listeners built in onCreate can
 * reach private behaviour. setBusy, showStatus and goToMain are public so that classes holding the
 * activity can drive the screen.
 */
package com.nordadex.tv;

import app.actions.AsyncActionJob;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import app.actions.BackgroundTasks;
import app.actions.LoginScreen;

import com.cyrifen.pandap2p.R;

import kotlin.UninitializedPropertyAccessException;
import kotlin.text.StringsKt;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.cyrifen.pandap2p.MainActivity;

import result.ApiClient;

import session.Session;

import app.data.AppLog;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.data.DeviceInfo;

public final class LoginActivity extends LoginScreen {
    /**
     * Matches the literal "message" that onCreate reads from the starting intent; callers that put
     * text under this key have it shown on open in the error colour.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Created anew in every onCreate with this activity as its context; it is public so that
     * classes holding the activity can reach it.
     */
    public ApiClient api;

    private Button btnActivate;

    private TextView btnAdvanced;

    private Button btnLogin;

    private EditText etPassword;

    private EditText etServer;

    private EditText etUsername;

    /**
     * Hidden or shown only by onAdvancedClick.
     */
    private View layoutAdvanced;

    private ProgressBar progress;

    /**
     * Shared singleton that supplies the prefilled username and server, and that receives the
     * server written by applyServerField.
     */
    public Session session;

    public final Session getSession() {
        return session;
    }

    public final ApiClient getApi() {
        return api;
    }

    private TextView tvDeviceCode;

    private TextView tvStatus;

    private TextView tvVersion;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        // controlador das barras do sistema conforme a versão do Android
        new WindowInsetsControllerCompat(window, decorView).hide(WindowInsetsCompat.Type.systemBars());
        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_pitv_login);
        this.session = Session.Companion.get(this);
        this.api = new ApiClient(this);
        this.etUsername = (EditText) findViewById(R.id.etUsername);
        this.etPassword = (EditText) findViewById(R.id.etPassword);
        this.etServer = (EditText) findViewById(R.id.etServer);
        this.btnLogin = (Button) findViewById(R.id.btnLogin);
        this.btnActivate = (Button) findViewById(R.id.btnActivate);
        this.btnAdvanced = (TextView) findViewById(R.id.btnAdvanced);
        this.layoutAdvanced = findViewById(R.id.layoutAdvanced);
        this.tvStatus = (TextView) findViewById(R.id.tvLoginStatus);
        this.tvDeviceCode = (TextView) findViewById(R.id.tvDeviceCode);
        this.tvVersion = (TextView) findViewById(R.id.tvLoginVersion);
        this.progress = (ProgressBar) findViewById(R.id.pbLogin);
        // The nested checks test each view and the session in turn. The first one that is null
        // throws UninitializedPropertyAccessException with its name, so a layout lacking any of
        // these ids aborts onCreate before any listener is attached.
        EditText editText = this.etUsername;
        if (editText != null) {
            Session sessionManager = this.session;
            if (sessionManager != null) {
                editText.setText(sessionManager.username());
                EditText editText2 = this.etServer;
                if (editText2 != null) {
                    Session sessionManager2 = this.session;
                    if (sessionManager2 != null) {
                        editText2.setText(sessionManager2.getServer());
                        TextView textView = this.tvDeviceCode;
                        if (textView != null) {
                            textView.setText(DeviceInfo.formattedActivationCode(this));
                            TextView textView1 = this.tvVersion;
                            if (textView1 != null) {
                                textView1.setText("NORDADEX " + DeviceInfo.versionName(this) + " · " + DeviceInfo.androidId(this));
                                // Text passed under the message extra is shown with error=true, in
                                // the same colour used for validation failures.
                                String stringExtra = getIntent().getStringExtra("message");
                                if (stringExtra != null) {
                                    showStatus(stringExtra, true);
                                }
                                TextView textView2 = this.btnAdvanced;
                                if (textView2 != null) {
                                    // Each listener calls the matching static on* method.
                                    textView2.setOnClickListener(v -> onAdvancedClick(this, v));
                                    EditText editText3 = this.etPassword;
                                    if (editText3 != null) {
                                        editText3.setOnEditorActionListener((v, id, ev) -> onPasswordEditorAction(this, v, id, ev));
                                        Button button = this.btnLogin;
                                        if (button != null) {
                                            button.setOnClickListener(v -> onLoginClick(this, v));
                                            Button button1 = this.btnActivate;
                                            if (button1 != null) {
                                                button1.setOnClickListener(v -> onActivateClick(this, v));
                                                // Focus is requested last, after every listener is
                                                // in place, so input begins at the username field.
                                                EditText editText4 = this.etUsername;
                                                if (editText4 != null) {
                                                    editText4.requestFocus();
                                                    return;
                                                }
                                                throw new UninitializedPropertyAccessException("etUsername");
                                            }
                                            throw new UninitializedPropertyAccessException("btnActivate");
                                        }
                                        throw new UninitializedPropertyAccessException("btnLogin");
                                    }
                                    throw new UninitializedPropertyAccessException("etPassword");
                                }
                                throw new UninitializedPropertyAccessException("btnAdvanced");
                            }
                            throw new UninitializedPropertyAccessException("tvVersion");
                        }
                        throw new UninitializedPropertyAccessException("tvDeviceCode");
                    }
                    throw new UninitializedPropertyAccessException("session");
                }
                throw new UninitializedPropertyAccessException("etServer");
            }
            throw new UninitializedPropertyAccessException("session");
        }
        throw new UninitializedPropertyAccessException("etUsername");
    }

    /**
     * The field text is trimmed before use, and an empty result leaves the stored server
     * untouched, so a cleared field never wipes the saved server. The session is written and
     * logged only when the value differs. For example, "  tv.example  " becomes "tv.example", and
     * if the session already holds "tv.example", nothing is written.
     */
    private final void applyServerField() {
        EditText editText = this.etServer;
        if (editText != null) {
            String str = StringsKt.trim(editText.getText().toString()).toString();
            if (str.length() > 0) {
                Session sessionManager = this.session;
                if (sessionManager != null) {
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(str, sessionManager.getServer())) {
                        Session sessionManager2 = this.session;
                        if (sessionManager2 != null) {
                            sessionManager2.setServer(str);
                            AppLog.INSTANCE.info("Login", kotlin.jvm.internal.Intrinsics.stringPlus("Servidor alterado para ", str));
                            return;
                        }
                        throw new UninitializedPropertyAccessException("session");
                    }
                    return;
                }
                throw new UninitializedPropertyAccessException("session");
            }
            return;
        }
        throw new UninitializedPropertyAccessException("etServer");
    }

    /**
     * The server is applied before setBusy, so the session already holds any edited server when
     * the status text appears and the activation job is launched.
     */
    private final void doActivate() {
        applyServerField();
        setBusy(true, "Verificando ativação deste aparelho...");
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> BackgroundTasks.INSTANCE.loginWithCode(this, cont));
    }

    private final void doLogin() {
        EditText editText = this.etUsername;
        if (editText != null) {
            // The username is trimmed but the password is not. A username of "   " therefore
            // counts as empty and is rejected, while a password of "   " passes and is sent as
            // typed.
            String str = StringsKt.trim(editText.getText().toString()).toString();
            EditText editText2 = this.etPassword;
            if (editText2 != null) {
                String obj = editText2.getText().toString();
                if (str.length() == 0 || obj.length() == 0) {
                    showStatus("Informe usuário e senha", true);
                    return;
                }
                // This runs only after the fields pass validation, and before the status text is
                // built. The message then names the server just saved: a field of "host" gives
                // "Autenticando em host...".
                applyServerField();
                StringBuilder stringBuilder = new StringBuilder("Autenticando em ");
                Session sessionManager = this.session;
                if (sessionManager != null) {
                    setBusy(true, stringBuilder.append(sessionManager.getServer()).append("...").toString());
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, cont) -> new AsyncActionJob(0, this, str, obj).invoke((kotlin.coroutines.Continuation) cont));
                    return;
                }
                throw new UninitializedPropertyAccessException("session");
            }
            throw new UninitializedPropertyAccessException("etPassword");
        }
        throw new UninitializedPropertyAccessException("etUsername");
    }

    public static void onActivateClick(LoginActivity loginActivity, View view) {
        loginActivity.doActivate();
    }

    public static void onAdvancedClick(LoginActivity loginActivity, View view) {
        View view1 = loginActivity.layoutAdvanced;
        if (view1 != null) {
            // Flips between 0 and 8: a view whose visibility is 0 gets 8, and any other value, 4
            // included, gets 0.
            int i = view1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            View view2 = loginActivity.layoutAdvanced;
            if (view2 != null) {
                view2.setVisibility(i);
                return;
            }
            throw new UninitializedPropertyAccessException("layoutAdvanced");
        }
        throw new UninitializedPropertyAccessException("layoutAdvanced");
    }

    public static void onLoginClick(LoginActivity loginActivity, View view) {
        loginActivity.doLogin();
    }

    /**
     * Only action ids 2 and 6 start a login and return true to consume the event. Every other id
     * returns false, so the field keeps its default handling.
     */
    public static boolean onPasswordEditorAction(LoginActivity loginActivity, TextView textView, int i, KeyEvent keyEvent) {
        if (i != 2 && i != 6) {
            return false;
        }
        loginActivity.doLogin();
        return true;
    }

    /**
     * z=true shows the progress bar and disables both buttons, and z=false reverses both. A null
     * str leaves the current status untouched, while a non-null one is shown in the normal,
     * non-error colour. For example, setBusy(false, null) only re-enables the buttons.
     */
    public final void setBusy(boolean z, String str) {
        ProgressBar progressbar1 = this.progress;
        if (progressbar1 != null) {
            progressbar1.setVisibility(z ? View.VISIBLE : View.GONE);
            Button button = this.btnLogin;
            if (button != null) {
                button.setEnabled(!z);
                Button button1 = this.btnActivate;
                if (button1 != null) {
                    button1.setEnabled(!z);
                    if (str != null) {
                        showStatus(str, false);
                        return;
                    }
                    return;
                }
                throw new UninitializedPropertyAccessException("btnActivate");
            }
            throw new UninitializedPropertyAccessException("btnLogin");
        }
        throw new UninitializedPropertyAccessException("progress");
    }

    /**
     * The login activity finishes right after starting MainActivity, so it is no longer on the
     * back stack behind it.
     */
    public final void goToMain() {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * z selects the colour: true gives -44462, which is used for validation failures and the
     * message extra, and false gives -1, which is used for progress text from setBusy. The view is
     * made visible every time, so the first status shown reveals it.
     */
    public final void showStatus(String str, boolean z) {
        TextView textView = this.tvStatus;
        if (textView != null) {
            textView.setText(str);
            TextView textView1 = this.tvStatus;
            if (textView1 != null) {
                textView1.setTextColor(z ? -44462 : -1);
                TextView textView2 = this.tvStatus;
                if (textView2 != null) {
                    textView2.setVisibility(View.VISIBLE);
                    return;
                }
                throw new UninitializedPropertyAccessException("tvStatus");
            }
            throw new UninitializedPropertyAccessException("tvStatus");
        }
        throw new UninitializedPropertyAccessException("tvStatus");
    }
}
