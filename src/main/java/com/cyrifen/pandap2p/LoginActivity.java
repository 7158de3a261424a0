/*
 * Login screen with two routes: username and password, or manual activation of this device. Both
 * routes first copy a changed server field into the Session, then call setBusy to show progress
 * and lock both buttons, then launch a coroutine on the lifecycle scope (an AsyncActionJob, or
 * BackgroundTasks.loginWithCode). onCreate builds the Session and ApiClient, which public getters
 * expose to code handed this activity. goToMain, setBusy and showStatus are public for the same
 * reason.
 */
package com.cyrifen.pandap2p;

import android.content.Intent;
import android.os.Bundle;
import app.data.DeviceInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import app.actions.AsyncActionJob;
import app.actions.BackgroundTasks;
import app.actions.EditorActionListener;
import app.actions.LoginScreen;

import result.ApiClient;

import session.Session;

import app.data.AppLog;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Tela de login.
 */
public final class LoginActivity extends LoginScreen {
    public static final String EXTRA_MESSAGE = "message";
    private EditText etUsername, etPassword, etServer;
    private Button btnLogin, btnActivate;
    private TextView btnAdvanced, tvStatus, tvDeviceCode, tvVersion;
    private View layoutAdvanced;
    private ProgressBar progress;
    public Session session;
    public ApiClient api;

    public final Session getSession() { return session; }

    public final ApiClient getApi() { return api; }

    private void applyServerField() {
        String s = StringsKt.trim(etServer.getText().toString()).toString();
        // A blank field, or one equal to the current server, leaves Session unchanged and logs
        // nothing. For example, " host " trims to "host" and is saved only if it differs.
        if (!(s.length() > 0) || Intrinsics.areEqual(s, session.getServer())) return;
        session.setServer(s);
        AppLog.INSTANCE.info("Login", "Servidor alterado para " + s);
    }

    // Ativação manual deste aparelho
    private void doActivate() {
        // Applied first, so the Session holds the typed server before the activation job starts.
        applyServerField();
        setBusy(true, "Verificando ativação deste aparelho...");
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> BackgroundTasks.INSTANCE.loginWithCode(this, cont));
    }

    private void doLogin() {
        String user = StringsKt.trim(etUsername.getText().toString()).toString();
        // Only the username is trimmed, so spaces in the password are kept, and a password of only
        // spaces passes the empty check.
        String pass = etPassword.getText().toString();
        // Both fields are required. A missing one shows an error in red and starts no job.
        if (user.length() == 0 || pass.length() == 0) {
            showStatus("Informe usuário e senha", true);
            return;
        }
        applyServerField();
        setBusy(true, "Autenticando em " + this.session.getServer() + "...");
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> new AsyncActionJob(0, this, user, pass).invoke((kotlin.coroutines.Continuation) cont));
    }

    public final void goToMain() {
        // CLEAR_TOP removes any activities above an existing MainActivity. finish then drops the
        // login screen so Back does not return to it.
        Intent i = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    public final void setBusy(boolean busy, String msg) {
        // Progress and both buttons change together, so no second request can start while busy. A
        // null msg leaves the current status text in place.
        this.progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        this.btnLogin.setEnabled(!busy);
        this.btnActivate.setEnabled(!busy);
        if (msg != null) showStatus(msg, false);
    }

    public final void showStatus(String msg, boolean error) {
        tvStatus.setText(msg);
        // The first color marks errors. 0xFFFFFFFF is opaque white for normal messages.
        tvStatus.setTextColor(error ? 0xFFFF5252 : 0xFFFFFFFF);
        tvStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Static and given the activity explicitly. Only GO or DONE trigger a login and are consumed
     * by returning true. Any other action returns false, so default handling goes on.
     */
    public static boolean onEditorAction(LoginActivity activity, TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_DONE) return false;
        activity.doLogin();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        // esconde as barras do sistema
        new WindowInsetsControllerCompat(window, decorView).hide(WindowInsetsCompat.Type.systemBars());
        setContentView(R.layout.activity_pitv_login);
        // Session must exist before the fields below, which read the saved username and server
        // from it.
        Session session = Session.Companion.get(this);
        this.session = session;
        this.api = new ApiClient(this);

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        etServer = findViewById(R.id.etServer);
        btnLogin = findViewById(R.id.btnLogin);
        btnActivate = findViewById(R.id.btnActivate);
        btnAdvanced = findViewById(R.id.btnAdvanced);
        layoutAdvanced = findViewById(R.id.layoutAdvanced);
        tvStatus = findViewById(R.id.tvLoginStatus);
        tvDeviceCode = findViewById(R.id.tvDeviceCode);
        tvVersion = findViewById(R.id.tvLoginVersion);
        progress = findViewById(R.id.pbLogin);

        etUsername.setText(session.username());
        etServer.setText(this.session.getServer());
        tvDeviceCode.setText(DeviceInfo.formattedActivationCode(this));
        // The version line joins the version name and the Android ID.
        tvVersion.setText("VIDEOBOX " + DeviceInfo.versionName(this) + " · " + DeviceInfo.androidId(this));

        String msgToast = getIntent().getStringExtra(EXTRA_MESSAGE);
        // A message passed in the launching intent is shown as an error as soon as the screen
        // opens.
        if (msgToast != null) showStatus(msgToast, true);

        // Toggles the advanced section that holds the server field.
        btnAdvanced.setOnClickListener(v ->
            layoutAdvanced.setVisibility(layoutAdvanced.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // Lets the keyboard's action key on the password field submit the form.
        etPassword.setOnEditorActionListener(new EditorActionListener(this, 0));
        btnLogin.setOnClickListener(v -> doLogin());
        btnActivate.setOnClickListener(v -> doActivate());
        etUsername.requestFocus();
    }
}
