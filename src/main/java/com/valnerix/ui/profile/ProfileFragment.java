/*
 * Shows and edits the user's profile: name and email come from shared preferences, and the
 * personal accounts come from the local database table "table_ls". Preferences are read in
 * onCreate, views, database and server are set up in onCreateView, and the account list is rebuilt
 * on each onResume. Saving the profile and unlinking an account both call the server and report
 * back through numbered messages to one Handler. That Handler updates preferences, shows toasts or
 * dialogs and refreshes the list. Unlinking starts from the adapter's delete callback, is
 * confirmed in a dialog and runs on a background thread.
 */
package com.valnerix.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerix.AppStyleManager;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.Ls;
import com.valnerix.parsers.LsParser;
import com.valnerix.ui.main.adapters.LsAdapter;
import com.valnerix.ui.others.AddPersonalAccountActivity;
import com.valnerix.ui.others.OnLsDeleteListener;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.utils.ConnectionUtils;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.Logger;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Receives delete requests from account rows through OnLsDeleteListener, because getPersonalAccs
 * hands this fragment to each new LsAdapter.
 */
public class ProfileFragment extends Fragment implements OnLsDeleteListener {
    private CardView cvLs;
    private TextView tvWriteToTech;
    private TextView tvAddLs;
    private ImageView ivBackCircleRight;
    private RecyclerView rvLs;
    private Button btnSave;
    private EditText etEmail;
    private EditText etFio;
    private TextView tvFio;
    /**
     * Theme color as stored under "hex_color"; every coloring call prefixes "#" before
     * Color.parseColor, and the raw value is also passed to dialogs and the adapter.
     */
    private String hex;
    private String email;
    /**
     * Read from the same key "login_push" as login, so both hold the same value; phone goes to
     * saveEmail and login goes to the account calls.
     */
    private String phone;
    private String fio;
    private String accsString;
    /**
     * Written by the save click just before message 1 is sent and read by the handler, so it must
     * be set before sending.
     */
    private String errorStr = "";
    private SharedPreferences sPref;
    private Handler handler;
    private DB db;
    private Server server;
    /**
     * The same list object is given to each adapter, and it is cleared and refilled from the
     * database on every getPersonalAccs call.
     */
    private ArrayList<Ls> personalAccs = new ArrayList<>();
    private String ls;
    private String login;
    private String password;
    private String idAccount;
    private String isCons;
    private String firebaseToken;
    private LsAdapter lsAdapter;
    private AppStyleManager appStyleManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so hex, email, fio and the login fields are ready when views
        // are filled and colored.
        getParametersFromPrefs();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container,false);

        initViews(view);
        db = new DB(getActivity());
        // The opened database is used by getPersonalAccs in onResume and by handler code 4, so it
        // must be open before either runs.
        db.open();
        server = new Server(getActivity());
        appStyleManager = AppStyleManager.getInstance(getActivity(), hex);
        // On older API levels setColors is skipped and the views keep their layout colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setColors();
        }
        etEmail.setText(email);
        etFio.setText(fio);
        tvFio.setText(fio);

        // Created on the main thread, so handleMessage runs on the UI thread even for messages
        // sent from the delete thread. Codes: 0 save succeeded, 1 show errorStr, 3 show msg.obj in
        // an error dialog, 4 account unlinked, 5 unlink failed.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0){
                    // Writes back to the same keys getParametersFromPrefs reads, so a later
                    // onCreate shows the new values; commit writes synchronously.
                    SharedPreferences.Editor editor = sPref.edit();
                    editor.putString("mail_pref", etEmail.getText().toString());
                    editor.putString("_fio_", etFio.getText().toString());
                    editor.commit();
                    showToastHere("Данные о профиле успешно изменены");
                    tvFio.setText(etFio.getText().toString());
                }else if (msg.what == 1){
                    showToastHere(errorStr);
                }else if(msg.what == 3){
                    // A null obj gives an empty message in the dialog.
                    String error = msg.obj != null ? String.valueOf(msg.obj) : "";
                    DialogCreator.showErrorCustomDialog(getActivity(), error, hex);
                }else if(msg.what == 4){//Успешное удаление лс
                    // msg.obj is the account the dialog confirmed.
                    String answer = server.getLsList(login);
                    Logger.plainLog("Ответ сервера списка лс (профиль): " + answer);

                    // After unlinking, the list is fetched again. If the answer is "xxx" or
                    // contains "error:", "ошибка" in any case, or "найти данный ресурс", only the
                    // unlinked account's row is removed locally. Otherwise LsParser writes the
                    // server's list to the database.
                    if (answer.equals("xxx") || answer.contains("error:") || answer.toLowerCase().contains("ошибка") || answer.contains("найти данный ресурс")) {
                        db.deleteLs((String) msg.obj);
                    }else {
                        LsParser.parseJsonAccs(db, answer);
                    }

                    // Rebuilds the adapter from the updated table so the list matches the
                    // database.
                    getPersonalAccs();

                    showToastHere("Лс успешно удален");


                }else if(msg.what == 5){//Ошибка при удаление лс
                    showToastHere("Ошибка удаления лс");
                }
            }
        };

        initClickListeners();

        return view;
    }

    @Override
    public void onResume() {
        // Reloads from the table each time the fragment returns, for example after the add-account
        // screen started below is closed.
        getPersonalAccs();
        super.onResume();
    }

    private void initClickListeners() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Checks run in order: a non-empty name, then a non-empty email that passes
                // StringUtils.checkIsEmailValid. The server is called only when both pass, and an
                // empty name shows its toast without checking the email.
                if (!etFio.getText().toString().equals("")) {

                    if (!etEmail.getText().toString().equals("") && StringUtils.checkIsEmailValid(etEmail.getText().toString())) {

                        String answer = server.saveEmail(phone, etEmail.getText().toString(), etFio.getText().toString());

                        // Exactly "ok" sends code 0. Any answer containing "error:" in any case
                        // sends code 1, with the "error: " prefix removed, e.g. "error: busy"
                        // becomes "busy". Anything else sends code 3 carrying the raw answer.
                        if (answer.equals("ok")){

                            handler.sendEmptyMessage(0);

                        }else if(answer.toLowerCase().contains("error:")){
                            errorStr = answer.replace("error: ", "");
                            handler.sendEmptyMessage(1);
                        }else{
                            Message msg = handler.obtainMessage(3, 0,0, answer);
                            handler.sendMessage(msg);
                        }

                    }else {
                        showToastHere("Введен некорректный email");
                    }

                }else {
                    showToastHere("Введите имя");
                }


                // Runs after every click, whether or not validation passed, so both fields lose
                // the keyboard.
                InputMethodManager imm = (InputMethodManager) getActivity().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etFio.getWindowToken(), 0);
                }

            }
        });

        tvWriteToTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chatIntent = new Intent(getActivity(), TechSendActivity.class);
                startActivity(chatIntent);
                // Same slide animation as the add-account screen below.
                getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });

        tvAddLs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the credentials, account id, cons flag and token read from preferences on
                // to the add-account screen.
                Intent addLsIntent = AddPersonalAccountActivity.newIntent(getActivity(),login, password, isCons, idAccount, firebaseToken);
                startActivity(addLsIntent);
                getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });
    }

    @Override
    public void onLsDeleteClicked(String ls) {
        // Kept in a field for the dialog, which keeps its own copy for its thread and handler code 4.
        this.ls = ls;

        // Without a connection only the internet error dialog appears, and nothing is deleted.
        if (ConnectionUtils.hasConnection(getActivity())) {
            showDeleteLsDialog();
        }else {
            DialogCreator.showInternetErrorDialog(getActivity(), hex);
        }
    }

    private void showDeleteLsDialog(){
        final String ls = this.ls;
        // перед удалением спрашиваем подтверждение
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        // Carriage returns are stripped only for the title; the server call and message 4 still
        // use the unchanged value.
        ad.setTitle("Отвязать лицевой счет " + ls.replaceAll("\r", "") + " от аккаунта?");  // заголовок
        ad.setPositiveButton("Да", new DialogInterface.OnClickListener() { // кнопка ок
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The server call runs off the UI thread and reaches the UI only through handler
                // code 4, with the account as obj, or code 5.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // удаляем ЛС с сервера
                        String answer = server.deleteAccount(login, ls);

                        // если все ок
                        if (answer.equals("ok")){
                            handler.obtainMessage(4, ls).sendToTarget();
                        }else {
                            handler.sendEmptyMessage(5);
                        }
                    }
                }).start();
            }
        });
        ad.setNegativeButton("Отмена", new DialogInterface.OnClickListener() { // кнопка отмена
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = ad.create();

        // The dialog is built but shown only while the host activity is alive, because showing it
        // on a finishing activity would fail.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            alert.show();

            // Dialog buttons exist only after show(), so they are recolored afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNegative.setTextColor(Color.parseColor("#" + hex));
                Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                btnPositive.setTextColor(Color.parseColor("#" + hex));
            }
        }
    }

    private void getPersonalAccs(){

        // Every row gets the same period label: the current month's name, a space, then the
        // current year.
        String correctMonth = DateUtils.getMonthNameByNumber(DateUtils.getCurrentMonth());
        String year = String.valueOf(DateUtils.getCurrentYear());
        correctMonth += " " + year;

        personalAccs.clear();
        Cursor cur = db.getDataFromTable("table_ls");
        cur.moveToFirst();
        // On an empty table moveToFirst is false, the list stays empty and an empty adapter is
        // still attached.
        if (cur.moveToFirst()) {
            do {
                String ident = cur.getString(cur.getColumnIndex("ident"));
                String adress = cur.getString(cur.getColumnIndex("adress"));
                String debt = cur.getString(cur.getColumnIndex("debt"));
                String debtFine = cur.getString(cur.getColumnIndex("debt_fine"));


                // Each row maps ident, adress and debt into an Ls together with the shared period
                // label.
                personalAccs.add(new Ls(ident, adress, debt, correctMonth));

            } while (cur.moveToNext());



        }
        cur.close();
        // A new adapter and layout manager are attached on every call instead of updating the
        // existing adapter.
        lsAdapter = new LsAdapter(this, getActivity(), personalAccs, hex);
        rvLs.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLs.setAdapter(lsAdapter);
    }

    private void getParametersFromPrefs(){
        // Every value defaults to an empty string when its key is missing.
        sPref = getActivity().getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        hex = sPref.getString("hex_color", "");
        email = sPref.getString("mail_pref", "");
        phone = sPref.getString("login_push", "");
        fio = sPref.getString("_fio_", "");
        accsString = sPref.getString("personalAccounts_pref", "");
        login = sPref.getString("login_push", "");
        password = sPref.getString("pass_push", "");
        idAccount = sPref.getString("id_account_push", "");
        isCons = sPref.getString("isCons_push", "");
        firebaseToken = sPref.getString("token_firebase", "");
    }

    private void showToastHere(String message){
        // Guards toasts from handler messages that can arrive after the activity has started
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            ToastUtils.showToast(getContext(), message);
        }
    }

    private void setColors(){
        btnSave.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + hex)));
        tvWriteToTech.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_app_icon_new_design), null, null, null);
        ivBackCircleRight.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_main_back_circle_right));
        tvWriteToTech.setTextColor(Color.parseColor("#" + hex));
        tvAddLs.setTextColor(Color.parseColor("#" + hex));
        // A single empty state set matches every state, so the field's underline takes the theme
        // color in all states.
        etEmail.setBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[] {
                        Color.parseColor("#" + hex)
                }
        ));

        etFio.setBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[] {
                        Color.parseColor("#" + hex)
                }
        ));
    }

    private void initViews(View view) {
        etEmail = view.findViewById(R.id.et_profile_info_email);
        etFio = view.findViewById(R.id.et_profile_info_fio);
        rvLs = view.findViewById(R.id.rv_profile_personal_accs);
        // Nested scrolling is off, so the list scrolls with its parent container instead of on its
        // own.
        rvLs.setNestedScrollingEnabled(false);
        tvFio = view.findViewById(R.id.tv_profile_fio);

        tvWriteToTech = view.findViewById(R.id.tv_profile_tech);
        tvAddLs = view.findViewById(R.id.tv_profile_personal_accs_add);
        btnSave = view.findViewById(R.id.btn_profile_info_save);
        ivBackCircleRight = view.findViewById(R.id.iv_profile_back_circle_right);
        cvLs = view.findViewById(R.id.layout_profile_personal_accs);
    }
}
