/*
 * Drives the sign-in screen. On creation it loads the brand color and menu settings from the
 * server, or falls back to the saved color when offline, then prefills saved credentials and wires
 * the form controls. Pressing the enter button validates the login and starts a background thread.
 * That thread authenticates, then pulls accounts, applications, counters, bills, news, polls,
 * debts and other data into the local database and SharedPreferences. It reports back only through
 * the main-thread handler using message codes, and code 5 opens the next screen. The hex color
 * field, the preferences object and the inputted login are shared between the UI code and that
 * thread.
 */
package dorretix.ru.uk_garmonia_app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.valnerix.AppStyleManager;
import com.valnerix.ComponentsInitializer;
import com.valnerix.DB;
import com.valnerix.OnKeyboardVisibilityListener;
import com.valnerix.parsers.AdditionalsParser;
import com.valnerix.parsers.AppFilesParser;
import com.valnerix.parsers.AppTypesParser;
import com.valnerix.parsers.AppsParser;
import com.valnerix.parsers.BillsPdfParser;
import com.valnerix.parsers.CountersParser;
import com.valnerix.parsers.DebtsParser;
import com.valnerix.parsers.LsParser;
import com.valnerix.parsers.NewsParser;
import com.valnerix.parsers.OsvParser;
import com.valnerix.parsers.PollsParser;
import com.valnerix.parsers.WebcamsParser;
import com.valnerix.ui.CommonActivity;
import com.valnerix.ui.jkh_login.LoginMobileJkh;
import com.valnerix.ui.login_dispatcher.LoginDispatcherActivity;
import com.valnerix.ui.main.MainActivity;
import com.valnerix.ui.others.LastVersionActivity;
import com.valnerix.ui.others.PasswordRecoveryActivity;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.ui.registration.RegistrationNewActivity;
import com.valnerix.utils.ConnectionUtils;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.KeyboardUtils;
import com.valnerix.utils.Logger;
import com.valnerix.utils.PhoneMaskWatcher;
import com.valnerix.utils.PhoneUtils;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.ToastUtils;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LoginActivity extends Activity implements OnKeyboardVisibilityListener{


    /**
     * Session login, set from preferences in get_settings_from_pref and to the inputted login once
     * authentication succeeds; filldata_id compares it with the inputted login.
     */
    private String login;
    /**
     * Set to true by attemptLogin when a required field is empty. The click handler reads it right
     * after calling attemptLogin to choose between closing the progress dialog and starting the
     * worker thread. It is reset to false before each attempt.
     */
    private boolean cancel;
    private EditText etPassword;
    private Button btnEnter;
    private Intent intent;
    private ProgressDialog dialog;
    private AlertDialog.Builder errorDialog;
    /**
     * Consultant flag as a string, "0" by default and replaced by field 5 of a successful
     * authentication record. The value "1" selects regIdCons over regId, and the flag is also
     * passed to get_apps when applications are loaded.
     */
    private String isCons = "0";
    /**
     * Built with the activity as context in a field initializer, but opened only in onCreate, so
     * nothing may use it before that.
     */
    private DB db = new DB(this);
    private String id_account;
    private String token;
    /**
     * E-mail taken from field 3 of the authentication record, or from preferences when credentials
     * are prefilled; it is saved back to preferences after a successful login.
     */
    private String mail_reg = "";
    private AlertDialog dialogChange;

    private SharedPreferences sPref;
    private final String LOGIN_PREF = "login_pref";
    private final String PASS_PREF = "pass_pref";
    private final String MAIL_PREF = "mail_pref";
    private final String PERSONAL_ACCOUNTS_PREF = "personalAccounts_pref";
    private final String APP_SETTINGS = "global_settings";

    private com.valnerix.Server server;
    private Handler handler;
    private Handler handlerChangePass;
    private ImageView ivSupport;
    private AutoCompleteTextView etLogin;
    private TextView tvRegistration;
    private TextView tvForgotPassword;
    private TextView tvWriteToUs;
    private TextView tvVersion;
    /**
     * Brand color as hex digits without the leading '#'. Every use prefixes '#' for
     * Color.parseColor, so a value of the wrong length or with non-hex characters would throw
     * there. parseMenuSettings writes it and setColorToPrefs persists it under "hex_color".
     */
    private String hex = "23b6ed";
    /**
     * Login text with every '-' removed, set on each enter click. The worker thread and the sync
     * helpers read it afterwards, so "+7-912-345-6789" is sent as "+79123456789".
     */
    private String inputtedLogin = "";
    /**
     * Field that attemptLogin found empty; when both are empty it ends up as the login field,
     * because that check runs second.
     */
    private View focusView;
    private ImageView ivPasswordEye;
    private boolean isPasswordVisible;
    private AppStyleManager appStyleManager;

    private Button btnDispatcher;
    /**
     * Starts true and is cleared by filldata. Once the application list has been loaded during a
     * login attempt, the later "if (needToUpdate)" step skips loading it again.
     */
    private boolean needToUpdate = true;
    /**
     * Mirrors the "to_show_dispatcher_view" preference; it is refreshed from preferences each time
     * the keyboard visibility listener fires.
     */
    private boolean toShowDispatcherButton = false;


    /**
     * Order matters here: views are bound before any color is applied, and the server and library
     * components are prepared before the settings request. With a connection,
     * getColorAndMenuSettingsFromServerAndSave also prefills saved credentials; offline, only the
     * saved color is applied and the form stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);

        initViews();

        server = new com.valnerix.Server(this);

        initComponentsToLibrary();

        db.open();

        sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
        // Color saved by an earlier run, or the default when none has been stored; without a
        // connection it is applied as-is.
        hex = sPref.getString("hex_color", "23b6ed");

        if (ConnectionUtils.hasConnection(this)) {
            getColorAndMenuSettingsFromServerAndSave();
        } else {
            appStyleManager = AppStyleManager.getInstance(this, hex);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setScreenColorsToPrimary();
            }
        }

        // The check looks only at the fixed service address, so it has the same outcome on every
        // launch of a build. When the address contains "newjkh", this screen hands over to
        // LoginMobileJkh and finishes.
        if ("http://housing.example/service/".contains("newjkh")) {
            Intent intent = new Intent(this, LoginMobileJkh.class);
            startActivity(intent);
            finish();
        }

        if (toShowDispatcherButton) {
            btnDispatcher.setVisibility(View.VISIBLE);
        } else {
            btnDispatcher.setVisibility(View.GONE);
        }

        KeyboardUtils.setKeyboardVisibilityListener(this, this);

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    // a hardware Enter comes here on key down and again on key up: log in once
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        btnEnter.performClick();
                    return true;
                }
                return false;
            }
        });

        // Toggles between masked and plain password text; the eye icon is tinted with the brand
        // color only while the password is visible. It relies on appStyleManager having been
        // created earlier in onCreate.
        ivPasswordEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPasswordVisible) {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivPasswordEye.setImageDrawable(getDrawable(R.drawable.ic_password_eye));
                } else {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivPasswordEye.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_password_eye));
                }
                // Changing the transformation method redraws the text, so the cursor is put back
                // at its end.
                etPassword.setSelection(etPassword.getText().length());
                isPasswordVisible = !isPasswordVisible;
            }
        });

        btnDispatcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoginDispatcherActivity();
            }
        });

        // Unless the service address contains "dgservicnew", the login is a phone number. In that
        // case only digits, '+' and '-' can be typed, and PhoneMaskWatcher shapes the input to
        // "##-###-###-####". Otherwise any text up to 30 characters is accepted.
        if (!"http://housing.example/service/".contains("dgservicnew")) {
            etLogin.setKeyListener(DigitsKeyListener.getInstance("0123456789+-"));
            TextWatcher phoneMaskWatcher = new PhoneMaskWatcher("##-###-###-####");
            etLogin.addTextChangedListener(phoneMaskWatcher);
        } else {
            etLogin.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(30);
            etLogin.setFilters(FilterArray);
        }


        // Without a connection this only shows the internet error dialog. With one it checks the
        // login, shows a non-cancelable progress dialog and arms a 55-second timeout. If
        // attemptLogin found no empty field, it then starts the worker thread that authenticates
        // and syncs data.
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dashes inserted by the phone mask are stripped before validation and before the
                // value is sent anywhere.
                inputtedLogin = etLogin.getText().toString();
                inputtedLogin = inputtedLogin.replaceAll("-", "");
                hideKeyboard();
                if (ConnectionUtils.hasConnection(LoginActivity.this)) {
                    if (TextUtils.isEmpty(inputtedLogin)) {
                        showToastHere("Необходимо заполнить " + getString(R.string.reg_phone));
                        etLogin.requestFocus();
                        return;
                    }

                    // The phone format is checked only for logins beginning with "+7" or "8", and
                    // only when the address lacks "dgservicnew"; a login starting with another
                    // character goes to the server unchecked.
                    if (!"http://housing.example/service/".contains("dgservicnew") &&
                            (inputtedLogin.startsWith("+7") || inputtedLogin.startsWith("8"))) {
                        if (!PhoneUtils.checkValidPhone(inputtedLogin)) {
                            showToastHere("Номер телефона необходимо ввести в формате: +7-ХХХ-ХХХ-ХХХХ");
                            etLogin.requestFocus();
                            return;
                        }
                    }

                    cancel = false;
                    attemptLogin();
                    dialog = new ProgressDialog(LoginActivity.this);
                    dialog.setMessage("Синхронизация данных...");
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.show();
                    // On API 23 and later the spinner is tinted with the brand color. The progress
                    // view is looked up inside the dialog, so show() must come first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ProgressBar mProgress = dialog.findViewById(android.R.id.progress);
                        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#" + hex), PorterDuff.Mode.SRC_IN);
                    }

                    // Timeout guard: if the progress dialog is still showing 55 000 ms later,
                    // showErrorDialog replaces it. Every handler outcome and showErrorDialog
                    // dismiss that dialog first, so when the thread answers in time the runnable
                    // does nothing. The isFinishing and isDestroyed checks keep it away from a
                    // closed activity.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed() && dialog.isShowing()) {
                                showErrorDialog();
                            }
                        }
                    };
                    Handler h = new Handler();
                    h.postDelayed(r, 55000);

                    // When a field was empty, the dialog shown just above is closed again at once
                    // and focus moves to the field attemptLogin flagged; the timeout runnable then
                    // finds the dialog not showing.
                    if (cancel) {
                        hideDialog();
                        focusView.requestFocus();
                    } else {


                        // This runnable runs off the main thread, so it must not change views;
                        // results reach the UI only through handler messages.
                        new Thread(new Runnable() {
                            public void run() {

                                // Reply meanings, in the order tested: "1" sends message 1 and "2"
                                // sends message 2. Text containing "error: смена пароля:" sends
                                // 101 with the whole reply. Other text that is not "xxx" and
                                // contains none of "ошибка", "найти данный ресурс" or "error" is a
                                // success record. Everything else sends message 3.
                                String resp = server.authenticateAccount(inputtedLogin, etPassword.getText().toString());


                                // The password-change test must stay ahead of the generic check,
                                // because that reply also contains "error" and would otherwise end
                                // in message 3.
                                if (resp.equals("1")) {
                                    handler.sendEmptyMessage(1);
                                } else if (resp.equals("2")) {
                                    handler.sendEmptyMessage(2);
                                } else if (resp.contains("error: смена пароля:")) {
                                    Message msg = handler.obtainMessage(101, 0, 0, resp);
                                    handler.sendMessage(msg);
                                } else if (!resp.equals("xxx") && !resp.toLowerCase().contains("ошибка") &&
                                        !resp.contains("найти данный ресурс") && !resp.toLowerCase().contains("error")) {

                                    // From here on every step is synchronous network and database
                                    // work on this thread; the chain ends in getOsvFromServer,
                                    // which posts message 5 to leave the screen.
                                    login = inputtedLogin;

                                    // The success record is ';'-separated and read by position: 0
                                    // start day, 1 end day, 2 can-count, 3 e-mail, 4 account id, 5
                                    // consultant flag, 6 full name, 7 history count, 9 address, 10
                                    // phone, 11 pays flag, 13 meetings flag. Positions 8 and 12
                                    // are not read.
                                    String[] arr = resp.split(";");

                                    sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sPref.edit();

                                    String startDay = "";
                                    String endDay = "";
                                    String canCount = "";
                                    String idAccount = "";
                                    String consFlag = "";
                                    String fio = "";
                                    String historyCount = "";
                                    String address = null;
                                    String toExtractPays = null;
                                    String meetingsTurnOn = null;
                                    String phoneNum = "";

                                    // fields of the response go in a fixed order; missing ones stay empty
                                    try {
                                        // Reading stops at the first missing index. For a 10-field
                                        // record (indices 0..9), address comes from arr[9] and
                                        // "phone" is stored as "". arr[11] then throws, so
                                        // "to_extract_pays" and "meetings_turn_on" are not written
                                        // and keep any earlier value.
                                        startDay = arr[0];
                                        endDay = arr[1];
                                        canCount = arr[2];
                                        mail_reg = arr[3];
                                        idAccount = arr[4];
                                        consFlag = arr[5];
                                        isCons = consFlag;
                                        fio = arr[6];
                                        historyCount = arr[7];
                                        address = arr.length > 9 ? arr[9] : "";

                                        if (arr.length > 10) {
                                            phoneNum = arr[10];
                                            editor.putString("phone", phoneNum);
                                        } else {
                                            editor.putString("phone", "");
                                        }
                                        toExtractPays = arr[11];
                                        editor.putString("to_extract_pays", toExtractPays);

                                        meetingsTurnOn = arr[13];
                                        editor.putString("meetings_turn_on", meetingsTurnOn);
                                    } catch (ArrayIndexOutOfBoundsException ex) {
                                        Logger.errorLog(LoginActivity.this.getClass(), ex.getMessage());
                                    }

                                    // These keys are written whether or not the parse above
                                    // completed. "is_entered_as_cons" is reset to "0" on this
                                    // regular login, and get_settings_from_pref reads it to decide
                                    // which login screen to use next time.
                                    editor.putString("history_count", historyCount);
                                    editor.putString("is_entered_as_cons", "0");
                                    editor.putString("_fio_", fio);

                                    editor.putString("address_param", address);

                                    editor.commit();

                                    id_account = idAccount;

                                    // The push token is registered for the account id from the
                                    // record, through the call the consultant flag selects; a
                                    // reply of "1" later chooses filldata_id over filldata.
                                    MyFirebaseInstanceIDServiceDemo myFB = new MyFirebaseInstanceIDServiceDemo();
                                    token = myFB.getToken();

                                    String re;
                                    if (isCons.equals("1"))
                                        re = server.regIdCons(id_account, token);
                                    else
                                        re = server.regId(id_account, token);


                                    // getAdditionalsFromServer, filldata_counters and
                                    // getBillsFromServer each catch and log their own failures, so
                                    // a failing request there does not stop the rest of the chain.
                                    getAdditionalsFromServer();

                                    filldata_counters();

                                    getBillsFromServer(inputtedLogin, etPassword.getText().toString());

                                    // When push registration answered "1", filldata_id reuses
                                    // cached applications if there are any; otherwise filldata
                                    // reloads the full list and clears needToUpdate.
                                    if (re.equals("1")) {
                                        filldata_id();
                                    } else {
                                        filldata();
                                    }

                                    // Account idents become a comma-separated list such as
                                    // "111,222", which is reused for webcams and debts and saved
                                    // to preferences.
                                    String resultIdents;
                                    resultIdents = server.getAccountIdents(inputtedLogin);

                                    String personalAccounts = parseJsonPersonalAccounts(resultIdents);
                                    getWebcamsFromServer(personalAccounts);

                                    // A reply of "xxx" is skipped here and in the news and
                                    // questions steps below, leaving the stored accounts, news and
                                    // answers untouched.
                                    String lsList = server.getLsList(inputtedLogin);
                                    if (!lsList.equals("xxx")) {
                                        LsParser.parseJsonAccs(db, lsList);
                                    }


                                    // App types are parsed without an "xxx" check;
                                    // parse_types_apps rewrites and parses whatever came back.
                                    String typs = server.get_apps_type();
                                    parse_types_apps(typs);

                                    String d_news = server.get_data_news(inputtedLogin);

                                    if (!d_news.equals("xxx"))
                                        NewsParser.parse_json_news(db, d_news);
                                    DebtsParser.getJsonDebts(server, sPref, personalAccounts);

                                    // The number of locally stored question groups is sent to the
                                    // server, and a reply of "1" triggers the download of
                                    // questions and answers. The cursor is closed right after
                                    // counting.
                                    Cursor cr = db.getDataFromTable("group_questions");
                                    String need_q = server.get_need_questions(String.valueOf(cr.getCount()));
                                    cr.close();
                                    if (need_q.equals("1")) {
                                        String d_quest = server.get_data_questions_answers(inputtedLogin);
                                        if (!d_quest.equals("xxx"))
                                            PollsParser.parse_json_questions_answers(db, d_quest);
                                    }


                                    // Runs only if filldata has not yet run during this attempt,
                                    // for example when registration answered "1" and cached
                                    // applications were handled by parse_json.
                                    if (needToUpdate)
                                        filldata();

                                    // The debt summary is fetched only when the service address
                                    // contains "dgservicnew"; DebtsParser above runs in every
                                    // case.
                                    if ("http://housing.example/service/".contains("dgservicnew")) {
                                        get_debts(personalAccounts);
                                    }
                                    // Credentials, e-mail and the account list are saved before
                                    // the final step under the keys get_settings_from_pref reads
                                    // to prefill the form on a later launch.
                                    set_settings_for_pref(inputtedLogin, etPassword.getText().toString(), mail_reg, personalAccounts);
                                    put_parameters_to_prefs(inputtedLogin, etPassword.getText().toString(), mail_reg, id_account, token, consFlag, startDay, endDay, canCount);

                                    // Must stay last: it posts message 5, which closes the
                                    // progress dialog and opens the next screen, so any step
                                    // placed after it would run after navigation.
                                    getOsvFromServer(inputtedLogin, etPassword.getText().toString());

                                } else {
                                    // Any error-like or "xxx" reply ends here with message 3,
                                    // which swaps the progress dialog for the server error dialog.
                                    handler.sendEmptyMessage(3);
                                }
                            }
                        }).start();
                    }
                } else {
                    DialogCreator.showInternetErrorDialog(LoginActivity.this, hex);
                }
            }
        });

        // Main-thread receiver for the login worker. Codes: 1 shows a missing-parameters toast, 2
        // shows a wrong-credentials error plus the registration hint, 3 shows the server error
        // dialog, 4 closes the progress dialog, 5 opens the next screen, and 101 opens the
        // changed-password dialog. It is assigned after the click listener, which is fine because
        // it is read only once a click runs.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideKeyboard();
                if (msg.what == 1) {
                    hideDialog();
                    showToastHere("Не переданы обязательные параметры");
                } else if (msg.what == 2) {
                    hideDialog();
                    etLogin.setError(getString(R.string.error_incorrect_password));
                    createLoginDialog();

                } else if (msg.what == 3) {
                    showErrorDialog();

                } else if (msg.what == 4) {
                    hideDialog();
                } else if (msg.what == 5) {
                    hideDialog();
                    Intent intent;
                    // The target depends on the library-wide address set in
                    // initComponentsToLibrary: addresses containing "muprcmytishi" go to
                    // MainActivity, all others to CommonActivity.
                    if (ComponentsInitializer.SITE_ADRR.contains("muprcmytishi")) {
                        intent = new Intent(LoginActivity.this, MainActivity.class);
                    } else {
                        intent = new Intent(LoginActivity.this, CommonActivity.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.move_rigth_activity_out , R.anim.move_left_activity_in);
                    // finish() drops the login screen from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                } else if (msg.what == 101) {
                    if (msg.obj != null) {
                        // For a reply "error: смена пароля: 12345;..." the prefix is removed and
                        // the rest split on ';', giving arr[0] = "12345", the personal account
                        // named in the dialog.
                        String[] arr = String.valueOf(msg.obj).replaceFirst("error: смена пароля: ", "")
                                .split(";");
                        hideDialog();
                        showChangedPassDialog(arr);
                    }
                }
            }
        };

        // Receives the outcome of a password change from the thread in showChangedPassDialog as
        // message 101. It closes the changed-password dialog, then shows a success toast for "ok"
        // or otherwise the server text without its "error: " prefix.
        handlerChangePass = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 101) {
                    if (!isFinishing() && !isDestroyed()) {
                        if (dialogChange != null) {
                            dialogChange.dismiss();
                        }
                    }

                    if (msg.obj != null) {
                        String str = String.valueOf(msg.obj);
                        if (str.equals("ok")) {
                            showToastHere("Успешно изменен пароль");
                            dialog.dismiss();
                        } else {
                            String error = str.replaceFirst("error: ", "");
                            showToastHere(error);
                        }
                    }
                }
            }
        };

        // Acts on ACTION_UP and returns true to consume every event, so the registration screen
        // opens once per tap. It passes "from_cold_launch" as false, unlike the automatic redirect
        // in get_settings_from_pref, which passes true.
        tvRegistration.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    check_nulls();
                    Intent intent = new Intent(LoginActivity.this, RegistrationNewActivity.class);
                    intent.putExtra("from_cold_launch", false);
                    startActivity(intent);
                    overridePendingTransition(R.anim.move_rigth_activity_out , R.anim.move_left_activity_in);
                }
                return true;
            }
        });

        tvForgotPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    check_nulls();
                    Intent intent = new Intent(LoginActivity.this, PasswordRecoveryActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.move_rigth_activity_out , R.anim.move_left_activity_in);
                }
                return true;
            }
        });

        tvWriteToUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(LoginActivity.this, TechSendActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.move_rigth_activity_out , R.anim.move_left_activity_in);
            }
        });

    }


    /**
     * Dismisses the progress and changed-password dialogs so their windows do not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        closeDialog(dialog);
        closeDialog(dialogChange);
        super.onDestroy();
    }

    /**
     * The default handling finishes this activity, then the home screen is brought forward, which
     * sends the app to the background.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        minimizeApp();
    }

    /**
     * While the preference allows the button, it is hidden when the keyboard is open and shown
     * when it closes; with the preference false, visibility is left as it is.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean isOpen) {
        toShowDispatcherButton = sPref.getBoolean("to_show_dispatcher_view", false);
        if (toShowDispatcherButton) {
            if (isOpen) {
                btnDispatcher.setVisibility(View.GONE);
            } else {
                btnDispatcher.setVisibility(View.VISIBLE);
            }
        }
    }

    // called from onDestroy, where isDestroyed() is already true and the dialogs' windows still have to go
    private void closeDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Fetches extra data for the session login and the typed password, strips the XML declaration
     * and feeds the text to AdditionalsParser through SAX. Failures at either stage are printed
     * and ignored. The login field has already been set to the inputted login when this runs.
     */
    private void getAdditionalsFromServer() {
        try {
            // The declaration is removed only when it matches this exact text; any other form
            // stays in the string passed to the parser.
            String respAdds = server.getAdditionals(login, etPassword.getText().toString()).replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            try {
                BufferedReader br = new BufferedReader(new StringReader(respAdds));
                InputSource is = new InputSource(br);
                AdditionalsParser sh = new AdditionalsParser(db);
                XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                xr.setContentHandler(sh);
                xr.parse(is);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The webcam table is cleared before the request, so a failed request leaves it empty rather
     * than holding old rows. Accounts are sent with ';' separators, so "111,222" becomes
     * "111;222".
     */
    private void getWebcamsFromServer(String personalAccounts) {
        String respWebcams = "";
        db.del_table("webcams");
        boolean mayGetData = false;
        try {
            respWebcams = server.getWebcams(personalAccounts.replaceAll(",", ";"));
            mayGetData = true;
        } catch (Exception ex) {
            respWebcams = "";
        }

        if (mayGetData)
            WebcamsParser.parse_json_webcams(db, respWebcams);
    }


    private void startLoginDispatcherActivity() {
        Intent intent = new Intent(this, LoginDispatcherActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.move_rigth_activity_out , R.anim.move_left_activity_in);
    }

    /**
     * Rebuilds the saldo table from getBillsServices: the table is cleared first and parsed only
     * when the request returned. It then posts message 5 whatever the outcome, which ends the
     * login flow.
     */
    private void getOsvFromServer(String username, String password) {
        String billsServices = "";
        db.del_table("saldo");

        boolean mayFillData = false;
        try {
            billsServices = server.getBillsServices(username, password);
            mayFillData = true;
        } catch (Exception ex) {
            billsServices = "";
        }
        if (mayFillData)
            OsvParser.parse_json_bills(db, billsServices);
        handler.sendEmptyMessage(5);
    }

    /**
     * Clears the bills table and refills it from the getBillsMytishi reply; any failure in the
     * request or in parsing is only logged, and the cleared rows are not restored.
     */
    private void getBillsFromServer(String login, String password) {
        String billsServices = "";
        db.del_table("bills");
        try {
            billsServices = server.getBillsMytishi(login, password);
            BillsPdfParser.parseJsonBillsPdf(db, billsServices);
        } catch (Exception ex) {
            Logger.errorLog(getClass(), ex.getMessage());
        }

    }

    /**
     * Handles a login refused because the account password was changed on the site; arr[0] is the
     * personal account. One dialog offers cancel, unlinking the account, or entering the new
     * password, and the button panel and the password panel are switched by visibility. Listeners
     * are attached only when the dialog could be shown.
     */
    private void showChangedPassDialog(String[] arr) {
        View promptView = LayoutInflater.from(this).inflate(
                R.layout.dialog_custom_ls_changed, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(promptView);
        dialog.setTitle("Ошибка входа");
        Button btnCancel = promptView.findViewById(R.id.btn_changed_ls_dialog_cancel);
        Button btnChangePass = promptView.findViewById(R.id.btn_changed_ls_dialog_change_pass);
        Button btnDeleteLs = promptView.findViewById(R.id.btn_changed_ls_dialog_delete_ls);
        TextView tvAccs = promptView.findViewById(R.id.tv_changed_ls_dialog_accs);
        final LinearLayout layoutButtons = promptView.findViewById(R.id.layout_changed_ls_dialog_buttons);
        final LinearLayout layoutChangePass = promptView.findViewById(R.id.layout_dialog_change_pass);
        Button btnChangeBack = promptView.findViewById(R.id.btn_changed_ls_dialog_change_back);
        final Button btnChangePassOk = promptView.findViewById(R.id.btn_changed_ls_dialog_change_ok);
        final EditText etPass = promptView.findViewById(R.id.et_dialog_change_pass);
        final ProgressBar pbChangeLs = promptView.findViewById(R.id.pb_changed_ls_dialog_change_ok);

        tvAccs.setText("Для лицевого счета " + arr[0] + " был изменен пароль на сайте");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pbChangeLs.getIndeterminateDrawable().setColorFilter(Color.parseColor("#" + hex), PorterDuff.Mode.SRC_IN);
            btnCancel.setTextColor(Color.parseColor("#" + hex));
            btnChangePass.setTextColor(Color.parseColor("#" + hex));
            btnDeleteLs.setTextColor(Color.parseColor("#" + hex));
            btnChangeBack.setTextColor(Color.parseColor("#" + hex));
            btnChangePassOk.setTextColor(Color.parseColor("#" + hex));

            ColorStateList colorStateList;
            colorStateList =  new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[] {
                            Color.parseColor("#" + hex)
                    }
            );

            etPass.setBackgroundTintList(colorStateList);
        }

        // The created dialog is kept in dialogChange so handlerChangePass, showDeleteLsDialog and
        // onDestroy can dismiss it.
        dialogChange = dialog.create();
        if (!isFinishing() && !isDestroyed()) {
            dialogChange.show();

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogChange.dismiss();
                }
            });

            btnChangePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutButtons.setVisibility(View.GONE);
                    layoutChangePass.setVisibility(View.VISIBLE);
                    pbChangeLs.setVisibility(View.GONE);
                }
            });

            btnDeleteLs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteLsDialog(arr[0]);
                }
            });

            btnChangeBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutButtons.setVisibility(View.VISIBLE);
                    layoutChangePass.setVisibility(View.GONE);
                }
            });

            // Empty input is ignored. Otherwise the OK button is swapped for the spinner and the
            // keyboard is closed. The change request then runs on a new thread with the inputted
            // login, the new password and the account, and its reply goes to handlerChangePass as
            // message 101.
            btnChangePassOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!etPass.getText().toString().equals("")) {
                        btnChangePassOk.setVisibility(View.GONE);
                        pbChangeLs.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etPass.getWindowToken(), 0);
                        new Thread(new Runnable() {
                            public void run() {
                                String response = server.changeLsPassMytishi(inputtedLogin, etPass.getText().toString(),
                                        arr[0]);
                                Message msg = handlerChangePass.obtainMessage(101, 0, 0, response);
                                handlerChangePass.sendMessage(msg);
                            }
                        }).start();
                    }
                }
            });
        }
    }

    /**
     * Asks before unlinking the given personal account. Yes calls deleteAccount for the inputted
     * login: "ok" shows the success toast, anything else the error toast, and both close the
     * changed-password dialog. Cancel only closes this prompt.
     */
    private void showDeleteLsDialog(final String ls) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Отвязать лицевой счет " + ls +" от аккаунта?");
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String result = server.deleteAccount(inputtedLogin, ls);
                if (result.equals("ok"))
                    showToastHere("Лицевой счет " + ls + " отвязан от аккаунта");
                else
                    showToastHere("Ошибка удаления лс");
                if (!isFinishing() && !isDestroyed()) {
                    if (dialogChange != null) {
                        dialogChange.dismiss();
                    }
                }
            }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();

            // getButton is used after show(), once the dialog's buttons exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#" + hex));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#" + hex));
            }
        }
    }

    /**
     * Swaps the progress dialog for the "server not responding" dialog: OK closes it and the
     * second button opens TechSendActivity. Reached from message 3 and from the 55-second timeout.
     */
    private void showErrorDialog() {
        hideDialog();
        View promptView = LayoutInflater.from(this).inflate(
                R.layout.dialog_custom_error_main, null);
        errorDialog = new AlertDialog.Builder(this);
        errorDialog.setView(promptView);
        errorDialog.setTitle("Сервер временно не отвечает");
        Button btn_ok = promptView
                .findViewById(R.id.btn_error_dialog_ok);
        Button btn_tech = promptView
                .findViewById(R.id.btn_error_dialog_tech);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btn_ok.setTextColor(Color.parseColor("#" + hex));
            btn_tech.setTextColor(Color.parseColor("#" + hex));
        }

        final AlertDialog dialog = errorDialog.create();
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing() && !isDestroyed()) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            }
        });
        btn_tech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, TechSendActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.move_rigth_activity_out , R.anim.move_left_activity_in);
            }
        });
    }

    /**
     * Dismisses the login progress dialog while the activity is alive; before the first login
     * attempt the field is null and nothing happens.
     */
    private void hideDialog() {
        if (!isFinishing() && !isDestroyed()) {
            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * Fetches the debt summary for the first account and stores date, total and fine under
     * "date_debt", "sum_debt" and "fine_debt". The expected shape is
     * {"data":{"Date":...,"SumAll":...,"SumFine":...}}.
     */
    private void get_debts(String address) {
        // For "111,222" only "111" is sent; an empty list sends "".
        address = address.split(",")[0];
        String debts = "";
        debts = server.get_debt(address);
        try {
            JSONObject jsonDebt = new JSONObject(debts);
            JSONObject jsonInner = jsonDebt.getJSONObject("data");
            String date_debt = jsonInner.getString("Date");
            String sum_debt = jsonInner.getString("SumAll");
            String fine_debt = jsonInner.getString("SumFine");
            sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
            SharedPreferences.Editor editor = sPref.edit();
            editor.putString("date_debt", date_debt);
            editor.putString("sum_debt", sum_debt);
            editor.putString("fine_debt", fine_debt);
            editor.commit();
        } catch (Exception ex) {
            // Any failure, including a missing key, writes empty strings, so values from an
            // earlier login are overwritten.
            sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
            SharedPreferences.Editor editor = sPref.edit();
            editor.putString("date_debt", "");
            editor.putString("sum_debt", "");
            editor.putString("fine_debt", "");
            editor.commit();
        }
    }

    /**
     * Turns {"data":[111,222]} into "111,222". On a parse failure the error is logged and the text
     * built so far is returned, which is "" when the root object or the data array is missing.
     */
    private String parseJsonPersonalAccounts(String jsonIdents) {
        StringBuffer sbAccs = new StringBuffer();
        try {
            JSONObject jsonObject = new JSONObject(jsonIdents);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                sbAccs.append(jsonArray.get(i));
                if (i != jsonArray.length() - 1) {
                    sbAccs.append(",");
                }
            }
        } catch (Exception e) {
            Logger.errorLog(getClass(), e.getMessage());
        }
        return sbAccs.toString();
    }

    /**
     * Clears the error marks on both fields before leaving for another screen.
     */
    private void check_nulls() {
        etLogin.setError(null);
        etPassword.setError(null);
    }

    /**
     * Marks empty required fields and sets cancel and focusView for the click handler; it sends no
     * request. The password is checked first and the login second, so the login field gets focus
     * when both are empty.
     */
    private void attemptLogin() {
        etLogin.setError(null);
        etPassword.setError(null);

        // проверяет пароль
        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            etPassword.setError(getString(R.string.error_invalid_password));
            focusView = etPassword;
            cancel = true;
        }

        // ошибка если введен пустой логин
        if (TextUtils.isEmpty(inputtedLogin)) {
            etLogin.setError(getString(R.string.error_field_required));
            focusView = etLogin;
            cancel = true;
        }

    }

    /**
     * Counters are fetched with the inputted login and typed password, the XML declaration is
     * removed, and CountersParser refills the counters table. The table is cleared only after the
     * request returned, so a failed request keeps the old counters.
     */
    private void filldata_counters() {
        try {
            String respCounters = server.getCountersMytishi(inputtedLogin, etPassword.getText().toString())
                    .replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            db.del_table("counters_mytishi");
            try {
                BufferedReader br = new BufferedReader(new StringReader(respCounters));
                InputSource is = new InputSource(br);
                CountersParser sh = new CountersParser(db, inputtedLogin);
                XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                xr.setContentHandler(sh);
                xr.parse(is);
            } catch (Exception ex) {
                Logger.errorLog(getClass(), ex.getMessage());
            }
        } catch (Exception ex) {
            Logger.errorLog(getClass(), ex.getMessage());
        }
    }

    /**
     * Used when push registration answered "1". With no cached applications, filldata loads the
     * full list; otherwise get_apps_id returns id and token pairs for parse_json. The cursor is
     * closed in both cases.
     */
    void filldata_id() {
        String s = "";
        // When the inputted login differs from the session login, cached applications and comments
        // are removed first, so the count below is 0 and filldata runs.
        if (!inputtedLogin.equals(login)) {
            db.del_table("applications");
            db.del_table("comments");
        }
        Cursor appsCursor = db.getDataFromTable("applications");
        if (appsCursor.getCount() == 0) {
            filldata();
        } else {
            boolean mayGetData = true;
            try {
                s = server.get_apps_id(inputtedLogin, token);
            } catch (Exception ex) {
                mayGetData = false;
            }

            if (mayGetData)
                parse_json(s);
        }
        appsCursor.close();
    }

    /**
     * For each item in data, add_app downloads the comments of its id_Request. Ids whose download
     * succeeded are then reported to del_read_app in one JSON array. Failed ids leave null in both
     * arrays, and those slots are concatenated as the text null.
     */
    void parse_json(String js) {
        try {
            JSONObject jRoot = new JSONObject(js);

            JSONArray Jarray = jRoot.getJSONArray("data");
            String[] arr_token;
            String[] arr_id_app;
            arr_token = new String[Jarray.length()];
            arr_id_app = new String[Jarray.length()];
            for (int i = 0; i < Jarray.length(); i++) {
                JSONObject object = Jarray.getJSONObject(i);
                String app_id = object.getString("id_Request");
                String token = object.getString("Token");
                if (add_app(app_id)) {
                    arr_token[i] = token;
                    arr_id_app[i] = app_id;
                }
            }
            String p_json = "[";
            for (int i = 0; i < Jarray.length(); i++) {
                // In this loop, token is the activity field holding the device push token, since
                // the per-item token from the first loop is out of scope. With id_account "42",
                // device token "d" and item 7 with token "t", the loop builds
                // {"id_Account":42,"id_Request":7,"id_Device":"d","Token":"t"}. Both ids are
                // written unquoted, so they must be numeric for valid JSON.
                p_json += "{\"id_Account\":" + id_account + ",\"id_Request\":" + arr_id_app[i] + ",\"id_Device\":\"" + token + "\",\"Token\":\"" + arr_token[i] + "\"}";
                if (i != Jarray.length() - 1) p_json += ",";
            }
            p_json += "]";
            server.del_read_app(p_json);
        } catch (JSONException e) {
            Logger.errorLog(getClass(), e.getMessage());
        }
    }

    /**
     * SAX handler for a comments reply. For each "comm" element it stores the comment. When the
     * database reports the application as new, it first creates a stub application from the same
     * attributes and downloads its files. The fields keep the last element's values between calls.
     */
    private class Parser_Get_Comm extends DefaultHandler {
        int id_com = 0;
        int id_app = 0;
        String str_text = "";
        String str_date = "";
        String str_id_author = "";
        String str_author = "";
        String str_tema = "";
        String str_app_date = "";
        String adress;
        String flat;
        String phone;
        String id_acc = "";

        @SuppressLint("DefaultLocale")
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            db.open();
            //извлекаем отдельные данные
            if (localName.toLowerCase().equals("comm")) {
                try {
                    // If reading the "id" attribute throws, the upper-case "ID" attribute is tried
                    // instead.
                    id_com = StringUtils.convertStringToInteger(attributes.getValue("id"));
                } catch (Exception ex) {
                    id_com = StringUtils.convertStringToInteger(attributes.getValue("ID"));
                }
                id_app = StringUtils.convertStringToInteger(attributes.getValue("id_request"));
                str_text = attributes.getValue("text");
                str_date = attributes.getValue("added");
                str_id_author = attributes.getValue("id_Author");
                str_author = attributes.getValue("Name");
                // An empty "id_MobileAccount" is stored as "0".
                if (attributes.getValue("id_MobileAccount").equals(""))
                    id_acc = "0";
                else
                    id_acc = attributes.getValue("id_MobileAccount");
                String isHidden = attributes.getValue("isHidden");
                str_tema = attributes.getValue("ReqName");
                str_app_date = attributes.getValue("ReqAdded");

                adress = attributes.getValue("HouseAddress");
                flat = attributes.getValue("FlatNumber");
                phone = attributes.getValue("PhoneNum");

                //add app
                boolean is_new = db.getColApp(attributes.getValue("id_request"));
                // getColApp decides from the raw id_request attribute. On true, an application row
                // is created with only text, author, subject, request date, address, flat and
                // phone filled in; the other columns are zero or empty.
                if (is_new) {
                    db.addApp(String.valueOf(id_app), str_text, "",
                            0, 0, 0, str_author, str_id_author, str_tema,
                            str_app_date, adress, flat, phone, "", 0, 0, "", "",
                            0, "");
                    getFiles_About_App(String.valueOf(id_app));
                }
                db.addCom(id_com, id_app, str_text, str_date, str_id_author, str_author, id_acc,
                        isHidden)
                ;

            }


        }
    }

    /**
     * Downloads one application's comments and stores them through Parser_Get_Comm. It returns
     * false only when the request or the parse throws; a reply of "xxx" is skipped and still
     * counts as success.
     */
    private boolean add_app(String app_id) {
        try {
            String respComm = server.get_comm_by_number(app_id);
            if (!respComm.equals("xxx")) {
                try {
                    BufferedReader br = new BufferedReader(new StringReader(respComm));
                    InputSource is = new InputSource(br);
                    Parser_Get_Comm sh = new Parser_Get_Comm();
                    XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    xr.setContentHandler(sh);
                    xr.parse(is);
                } catch (Exception ex) {
                    Logger.errorLog(getClass(), ex.getMessage());
                    return false;
                }
            }
        } catch (Exception ex) {
            Logger.errorLog(getClass(), ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Called from Parser_Get_Comm for newly created applications. Nothing is caught here, so a
     * failure propagates through the SAX parse into add_app's catch, and add_app then returns
     * false.
     */
    private void getFiles_About_App(String app_id) {
        String respFiles = server.get_foto_by_app(app_id, inputtedLogin);
        AppFilesParser.parse_json_files(db, respFiles);
    }

    /**
     * Full reload of applications and comments; clearing needToUpdate tells the login thread not
     * to repeat it.
     */
    private void filldata() {
        Check_new_comm();
        needToUpdate = false;
    }


    /**
     * Requests all applications for the login, password and consultant flag. Both tables are
     * cleared only after the request returned, then AppsParser refills them. A parse failure is
     * only logged, and the tables then hold no more than the parser stored before it.
     */
    private void Check_new_comm() {
        try {
            String appsResponse = server.get_apps(inputtedLogin, etPassword.getText().toString(),
                    "All", isCons)
                    .replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            db.del_table("applications");
            db.del_table("comments");
            try {
                BufferedReader br = new BufferedReader(new StringReader(appsResponse));
                InputSource is = new InputSource(br);
                AppsParser sh = new AppsParser(db, inputtedLogin);
                XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                xr.setContentHandler(sh);
                xr.parse(is);
            } catch (Exception ex) {

                Logger.errorLog(getClass(), ex.getMessage());
            }
        } catch (Exception ex) {
            Logger.errorLog(getClass(), ex.getMessage());
        }
    }

    /**
     * With no saved login and no "from_registration" extra, the user is sent to registration as a
     * cold launch and this screen finishes, unless the address contains "newjkh". A saved regular
     * login fills phone and password. A saved consultant flag other than "0" opens the dispatcher
     * login instead. Only the successful branch of the settings request calls this.
     */
    private void get_settings_from_pref() {

        // извлекаем из преференсов настройки


        sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
        String savedLogin = sPref.getString(LOGIN_PREF, "");

        // если логин не сохранен
        if (savedLogin.equals("") && !(getIntent().getBooleanExtra("from_registration", false))) {
            check_nulls();
            if (!"http://housing.example/service/".contains("newjkh")) {
                Intent intent = new Intent(this, RegistrationNewActivity.class);
                intent.putExtra("from_cold_launch", true);
                startActivity(intent);
                overridePendingTransition(R.anim.move_rigth_activity_out , R.anim.move_left_activity_in);
                finish();
            }
        } else  {
            String isEnteredAsCons = sPref.getString("is_entered_as_cons", "0");
            if (isEnteredAsCons.equals("0")) {
                String login = PhoneUtils.formatPhoneToRightFormat(savedLogin);
                String password = sPref.getString(PASS_PREF, "");
                etLogin.setText(login);
                etPassword.setText(password);
            } else {
                startLoginDispatcherActivity();
            }


        }
        // A login handed over by the registration screen replaces whatever was prefilled, with the
        // cursor at its end; null or empty values are ignored.
        if (getIntent().getBooleanExtra("from_registration", false)) {
            String loginFromReg = getIntent().getStringExtra("login_from_reg");
            if (loginFromReg != null) {
                if (!loginFromReg.equals("")) {
                    etLogin.setText(loginFromReg);
                    etLogin.setSelection(etLogin.getText().length());
                }
            }

        }

        // These run in every branch, including those that leave the screen, so afterwards the
        // session login and e-mail always come from preferences.
        mail_reg = sPref.getString(MAIL_PREF, "");
        login = sPref.getString(LOGIN_PREF, "");
    }

    /**
     * Stores credentials, e-mail and account list under the keys get_settings_from_pref reads;
     * commit() writes synchronously before the login thread continues.
     */
    private void set_settings_for_pref(String log_tmp, String password_tmp, String mail_tmp, String personalAccounts_tmp) {
        sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(LOGIN_PREF, log_tmp);
        ed.putString(PASS_PREF, password_tmp);
        ed.putString(MAIL_PREF, mail_tmp);
        ed.putString(PERSONAL_ACCOUNTS_PREF, personalAccounts_tmp);
        ed.commit();
    }



    /**
     * Hint shown after wrong credentials, asking the user to register with a phone number. On API
     * 24 and later the HTML is parsed with FROM_HTML_MODE_LEGACY, and older devices use the
     * one-argument fromHtml. The OK button only closes the dialog.
     */
    private void createLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMessage(Html.fromHtml("<b>Для работы в приложении необходимо зарегистрироваться <br><br></b>Для регистрации в приложении необходимо указать № телефона и Ваше имя. Номер телефона укажите в формате +7-ххх-ххх-хххх <br><br>После регистрации Вы сможете привязать Ваши лицевые счета. <br>", Html.FROM_HTML_MODE_LEGACY));

        } else {
            builder.setMessage(Html.fromHtml("<b>Для работы в приложении необходимо зарегистрироваться <br></b>Для регистрации в приложении необходимо указать № телефона и Ваше имя. Номер телефона укажите в формате +7-ххх-ххх-хххх <br><br>После регистрации Вы сможете привязать Ваши лицевые счета. <br>"));

        }
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        if (!this.isFinishing() && !this.isDestroyed()) {
            alert.show();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                nbutton.setTextColor(Color.parseColor("#" + hex));
            }
        }
    }

    /**
     * Runs on creation when online. A reply containing "color" is parsed and saved credentials are
     * then prefilled. An update-required error opens LastVersionActivity with request code 101.
     * Anything else shows the error dialog and falls back to the default color, which is also
     * stored. menu_visibility is cleared before the request, so a failed request leaves it empty.
     */
    private void getColorAndMenuSettingsFromServerAndSave() {
        db.open();
        db.del_table("menu_visibility");
        String response = server.getMenuSettings();

        if (response.contains("color")) {
            parseMenuSettings(response);
            get_settings_from_pref();
        } else if (response.contains("error: Необходимо обновить приложение")) {
            Intent intent = new Intent(this, LastVersionActivity.class);
            startActivityForResult(intent, 101);
        } else {
            showMenuResponseErrorDialog();
            appStyleManager = AppStyleManager.getInstance(this, "23b6ed");
            setColorToPrefs();
        }
    }

    /**
     * After LastVersionActivity returns with request code 101, settings are fetched again without
     * the version check, whatever the result code. This path does not prefill saved credentials.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            String response = server.getMenuSettingsWithoutVersion();

            if (response.contains("color")) {
                parseMenuSettings(response);
            } else {
                showMenuResponseErrorDialog();
                appStyleManager = AppStyleManager.getInstance(this, "23b6ed");
                setColorToPrefs();
            }
        }
    }

    /**
     * Same dialog as showErrorDialog, used for the settings request in onCreate; hideDialog here
     * does nothing unless a login progress dialog already exists.
     */
    private void showMenuResponseErrorDialog() {
        hideDialog();
        View promptView = LayoutInflater.from(this).inflate(
                R.layout.dialog_custom_error_main, null);
        errorDialog = new AlertDialog.Builder(this);
        errorDialog.setView(promptView);
        errorDialog.setTitle("Сервер временно не отвечает");
        Button btnOk = promptView
                .findViewById(R.id.btn_error_dialog_ok);
        Button btnTech = promptView
                .findViewById(R.id.btn_error_dialog_tech);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btnOk.setTextColor(Color.parseColor("#" + hex));
            btnTech.setTextColor(Color.parseColor("#" + hex));
        }

        final AlertDialog dialog = errorDialog.create();
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing() && !isDestroyed()) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            }
        });
        btnTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, TechSendActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.move_rigth_activity_out , R.anim.move_left_activity_in);
            }
        });
    }

    /**
     * Applies the settings JSON in order: color (API 23+ only), ad flags, dispatcher and meeting
     * flags, then each menu entry into the database and preferences. An exception stops parsing at
     * that point. The style manager is still built from the current hex and the color saved, so
     * the screen is recolored on API 23+ either way.
     */
    private void parseMenuSettings(String response) {
        Logger.plainLog(response);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            // Below API 23 the server color is ignored and hex keeps the saved value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hex = jsonObject.getString("color");
            }

            boolean showAds = jsonObject.getBoolean("showAds");
            int adsType = StringUtils.convertStringToInteger(jsonObject.getString("adsType"));

            sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
            SharedPreferences.Editor editor = sPref.edit();
            editor.putBoolean("to_show_ad", showAds);
            editor.putInt("ad_type", adsType);
            editor.commit();

            boolean showDispatcher = jsonObject.getBoolean("useDispatcherAuth");
            boolean showMeetings = jsonObject.getBoolean("enableOSS");

            putDispatcherSettingsToSharedPrefs(showDispatcher, showMeetings);

            if (showDispatcher) {
                btnDispatcher.setVisibility(View.VISIBLE);
            } else {
                btnDispatcher.setVisibility(View.GONE);
            }

            // Each entry carries id, name_app, simple_name and visible, and all are stored in
            // menu_visibility. Ids 1 and 3 to 9 also get "simple_*" and "menu_*" preference keys;
            // id 5, for example, sets "simple_counter" and "menu_counters". Any other id, such as
            // 2, is kept only in the database.
            JSONArray jsonMenuVisibility = jsonObject.getJSONArray("menu");
            for (int i = 0; i < jsonMenuVisibility.length(); i++) {
                JSONObject obj = jsonMenuVisibility.getJSONObject(i);
                String id = obj.getString("id");
                String nameApp = obj.getString("name_app");
                String simpleName = obj.getString("simple_name");
                String visible = obj.getString("visible");

                db.addMenuVisibilitySettings(id, nameApp, simpleName, visible);

                sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);

                SharedPreferences.Editor ed = sPref.edit();

                switch(StringUtils.convertStringToInteger(id)) {

                    case 1: {
                        ed.putString("simple_new", simpleName);
                        ed.putString("menu_news", nameApp);
                        break;
                    }
                    case 3: {
                        ed.putString("simple_app", simpleName);
                        ed.putString("menu_apps", nameApp);
                        break;
                    }
                    case 4: {
                        ed.putString("simple_poll", simpleName);
                        ed.putString("menu_polls", nameApp);
                        break;
                    }
                    case 5: {
                        ed.putString("simple_counter", simpleName);
                        ed.putString("menu_counters", nameApp);
                        break;
                    }
                    case 6: {
                        ed.putString("simple_osv", simpleName);
                        ed.putString("menu_osv", nameApp);
                        break;
                    }
                    case 7: {
                        ed.putString("simple_cost", simpleName);
                        ed.putString("menu_costs", nameApp);
                        break;
                    }
                    case 8: {
                        ed.putString("simple_web", simpleName);
                        ed.putString("menu_webs", nameApp);
                        break;
                    }
                    case 9: {
                        ed.putString("simple_add", simpleName);
                        ed.putString("menu_adds", nameApp);
                        break;
                    }
                }

                // apply() writes asynchronously, one editor per entry, unlike the commit() calls
                // elsewhere in this class.
                ed.apply();
            }
        } catch (Exception ex) {
            Logger.errorLog(getClass(), ex.getMessage());
        }
        appStyleManager = AppStyleManager.getInstance(this, hex);
        setColorToPrefs();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setScreenColorsToPrimary();
        }
    }

    /**
     * Stores whether the dispatcher button and the meetings section should be shown;
     * onKeyboardVisibilityChanged reads the first key back.
     */
    private void putDispatcherSettingsToSharedPrefs(boolean toShowDispatcherView,
                                                    boolean toShowMeetings) {
        sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean("to_show_dispatcher_view", toShowDispatcherView);
        editor.putBoolean("to_show_meetings", toShowMeetings);
        editor.commit();
    }

    /**
     * The exact declaration-plus-table prefix is replaced with "<Types>" and the closing table tag
     * with "</Types>" before AppTypesParser reads the text. A prefix differing in any character is
     * left as it is. Failures are logged.
     */
    private void parse_types_apps(String resp) {
        resp = resp.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><Table Name=\"Support_RequestTypes\">", "<Types>")
                .replace("</Table>", "</Types>");
        try {
            BufferedReader br = new BufferedReader(new StringReader(resp));
            InputSource is = new InputSource(br);
            AppTypesParser sh = new AppTypesParser(db);
            XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xr.setContentHandler(sh);
            xr.parse(is);
        } catch (Exception ex) {
            Logger.errorLog(getClass(), ex.getMessage());
        }
    }

    /**
     * Persists hex under "hex_color", the key onCreate reads for offline start-up.
     */
    private void setColorToPrefs() {
        sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString("hex_color", hex);
        editor.commit();
    }

    /**
     * Copies the login data to the "*_push" keys and related ones. "mail_pref" is the same key
     * MAIL_PREF names, so after a successful login it is written twice with the same value.
     */
    private void put_parameters_to_prefs(String login, String pass, String mail, String id,
                                         String token, String isCons, String startDay,
                                         String endDay, String canCount) {
        sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString("login_push", login);
        editor.putString("pass_push", pass);
        editor.putString("mail_pref", mail);
        editor.putString("id_account_push", id);
        editor.putString("isCons_push", isCons);
        editor.putString("start_day", startDay);
        editor.putString("end_day", endDay);
        editor.putString("can_count", canCount);
        editor.putString("token_firebase", token);
        editor.commit();
    }

    /**
     * Starts the home screen in a new task, which moves the app to the background.
     */
    private void minimizeApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Toasts are dropped once the activity is finishing or destroyed, since handler messages can
     * arrive after that.
     */
    private void showToastHere(String text) {
        if (!isFinishing() && !isDestroyed()) {
            ToastUtils.showToast(this, text);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etLogin.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
    }

    /**
     * Publishes the service address and app classes to library-wide state. The address goes into
     * preferences as "server_site" and into ComponentsInitializer, along with the login activity
     * package, the push token and a widget provider instance. It runs before any request, and
     * message 5 later reads SITE_ADRR.
     */
    private void initComponentsToLibrary() {
        sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString("server_site", "http://housing.example/service/");
        editor.commit();

        ComponentsInitializer.loginActivity = LoginActivity.class.getPackage();
        ComponentsInitializer.SITE_ADRR = "http://housing.example/service/";
        ComponentsInitializer.firebaseToken = new MyFirebaseInstanceIDServiceDemo().getToken();

        ComponentsInitializer.appWidget = NewAppWidget.class.getPackage();
        ComponentsInitializer.appWidgetProvider = new NewAppWidget();
    }

    /**
     * Recolors the icons, links, enter button, both field underlines and the dispatcher button
     * with hex; it is called only on API 23+ and after appStyleManager is set.
     */
    @SuppressLint("NewApi")
    private void setScreenColorsToPrimary() {
        ivSupport.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_help));
        etLogin.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_smartphone), null, null, null);
        etPassword.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_lock), null, null, null);

        tvForgotPassword.setTextColor(Color.parseColor("#" + hex));
        tvRegistration.setTextColor(Color.parseColor("#" + hex));
        tvWriteToUs.setTextColor(Color.parseColor("#" + hex));
        // One empty state set maps every state to the same color.
        btnEnter.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{Color.parseColor("#" + hex)}));
        etLogin.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{Color.parseColor("#" + hex)}));
        etPassword.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{Color.parseColor("#" + hex)}));
        btnDispatcher.setTextColor(Color.parseColor("#" + hex));


        setBorderToButton(btnDispatcher);
    }

    /**
     * Expects the view's background to be a StateListDrawable whose first child is a
     * GradientDrawable, and gives that first state a 2-pixel border in hex; any other background
     * type throws ClassCastException.
     */
    private void setBorderToButton(View btn) {
        StateListDrawable stateListDrawable = (StateListDrawable) btn.getBackground();
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        if (dcs != null) {
            Drawable[] children = dcs.getChildren();

// Set the stroke with its border color
            int borderWidth = 2;
            GradientDrawable gdDefault = (GradientDrawable) children[0];
            gdDefault.setStroke(borderWidth, Color.parseColor("#" + hex));
        }
    }

    /**
     * Binds every view field and must run before any listener or color code in onCreate, all of
     * which assume these are non-null.
     */
    private void initViews() {
        ivSupport = findViewById(R.id.image_support);
        etPassword = findViewById(R.id.password);
        etLogin = findViewById(R.id.email);
        tvRegistration = findViewById(R.id.txt_registration);
        tvForgotPassword = findViewById(R.id.txt_forgot_pass);
        tvWriteToUs = findViewById(R.id.label_write_to_us);
        btnEnter = findViewById(R.id.email_sign_in_button);
        tvVersion = findViewById(R.id.tv_app_version);
        tvVersion.setText("ver. " + getString(R.string.appVersion));
        ivPasswordEye = findViewById(R.id.iv_password_eye);
        btnDispatcher = findViewById(R.id.btn_login_dispatcher_enter);
    }
}
