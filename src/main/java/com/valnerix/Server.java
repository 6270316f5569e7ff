/*
 * Wraps each site endpoint as a method that names the endpoint and passes its arguments as
 * alternating key and value strings to one private get. get builds the query URL, performs the
 * request on a worker thread and blocks until it ends, so every public method returns the answer
 * text synchronously. Network and HTTP failures surface only in the returned string, not as
 * exceptions.
 */
package com.valnerix;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import com.valnerix.utils.Logger;

// The company's site: GET SITE_ADRR + name with the parameters; the body, or "xxx" on failure
public class Server {
    private final Context context;

    public Server(Context context) {
        this.context = context;
    }

    /**
     * Adds the appVersion string resource as the appVersion parameter; the next method calls the
     * same endpoint with no parameters.
     */
    public String getMenuSettings() { return get("getMenuSettings", "appVersion", context.getString(com.valnerix.R.string.appVersion)); }
    /**
     * With no params the loop in get appends nothing, so the URL ends in a bare '?'.
     */
    public String getMenuSettingsWithoutVersion() { return get("getMenuSettings"); }
    public String authenticateAccount(String login, String pwd) { return get("authenticateAccount", "login", login, "pwd", pwd); }
    public String regId(String idAccount, String token) { return get("regId", "idAccount", idAccount, "token", token); }
    public String regIdCons(String idAccount, String token) { return get("regIdCons", "idAccount", idAccount, "token", token); }
    public String getAccountIdents(String login) { return get("getAccountIdents", "login", login); }
    public String getLsList(String login) { return get("getLsList", "login", login); }
    public String get_apps_type() { return get("get_apps_type"); }
    public String get_data_news(String login) { return get("get_data_news", "login", login); }
    public String get_need_questions(String count) { return get("get_need_questions", "count", count); }
    public String get_data_questions_answers(String login) { return get("get_data_questions_answers", "login", login); }
    public String getAdditionals(String login, String pwd) { return get("getAdditionals", "login", login, "pwd", pwd); }
    public String getWebcams(String idents) { return get("getWebcams", "idents", idents); }
    public String getCountersMytishi(String login, String pwd) { return get("getCountersMytishi", "login", login, "pwd", pwd); }
    public String getBillsMytishi(String login, String pwd) { return get("getBillsMytishi", "login", login, "pwd", pwd); }
    public String getBillsServices(String login, String pwd) { return get("getBillsServices", "login", login, "pwd", pwd); }
    public String get_apps(String login, String pwd, String type, String isCons) { return get("get_apps", "login", login, "pwd", pwd, "type", type, "isCons", isCons); }
    public String get_apps_id(String login, String token) { return get("get_apps_id", "login", login, "token", token); }
    /**
     * The whole JSON text travels as one URL-encoded query value.
     */
    public String del_read_app(String json) { return get("del_read_app", "json", json); }
    public String get_comm_by_number(String number) { return get("get_comm_by_number", "number", number); }
    public String get_foto_by_app(String number, String login) { return get("get_foto_by_app", "number", number, "login", login); }
    public String get_debt(String ident) { return get("get_debt", "ident", ident); }
    public String changeLsPassMytishi(String login, String pwd, String ident) { return get("changeLsPassMytishi", "login", login, "pwd", pwd, "ident", ident); }
    public String deleteAccount(String login, String ident) { return get("deleteAccount", "login", login, "ident", ident); }
    public String saveEmail(String login, String email, String fio) { return get("saveEmail", "login", login, "email", email, "fio", fio); }
    public String read_app(String number) { return get("read_app", "number", number); }
    public String read_app_cons(String number) { return get("read_app_cons", "number", number); }
    public String registration(String phone, String name) { return get("registration", "phone", phone, "name", name); }
    public String recoverPassword(String phone) { return get("recoverPassword", "phone", phone); }
    public String sendTechMessage(String login, String text) { return get("sendTechMessage", "login", login, "text", text); }
    public String addIdent(String login, String ident, String identPwd) { return get("addIdent", "login", login, "ident", ident, "identPwd", identPwd); }
    public String send_comm(String number, String login, String text) { return get("send_comm", "number", number, "login", login, "text", text); }
    public String add_app(String login, String pwd, String typeId, String text) { return get("add_app", "login", login, "pwd", pwd, "typeId", typeId, "text", text); }
    public String getMeetings(String login) { return get("getMeetings", "login", login); }
    public String saveMeterValue(String login, String pwd, String uniqueNum, String value) { return get("saveMeterValue", "login", login, "pwd", pwd, "uniqueNum", uniqueNum, "value", value); }

    // Runs on its own thread and waits for it, so that calls from the main thread work too
    private String get(String name, String... params) {
        // A one-element array, so the lambda can write the result; it starts as "xxx", which the
        // caller gets unless a 200 response is read.
        String[] result = {"xxx"};
        Thread thread = new Thread(() -> {
            try {
                // If SITE_ADRR is still null, the prefix becomes the text "null", new URL throws
                // MalformedURLException, and the call returns "xxx".
                StringBuilder url = new StringBuilder(ComponentsInitializer.SITE_ADRR + name + "?");
                // params must alternate key and value: ("login", "a b", "pwd", "x") gives
                // login=a+b&pwd=x; a null value is sent as empty. Keys are not encoded, and an odd
                // count throws inside the thread, giving "xxx".
                for (int i = 0; i < params.length; i += 2)
                    url.append(i > 0 ? "&" : "").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                // A connection that never opens fails after 15 s and a read that gets no data for
                // 30 s fails too; both end as "xxx".
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // Any status other than 200 leaves the lambda early, so result keeps "xxx" and no
                // body is read.
                if (connection.getResponseCode() != 200) return;
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token.
                Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                // An empty body gives "" rather than "xxx", so an empty answer can be told apart
                // from a failure.
                result[0] = body.hasNext() ? body.next().trim() : "";
                body.close();
            } catch (Exception e) {
                // Timeouts, bad URLs and I/O errors are all logged here and leave "xxx".
                Logger.errorLog(Server.class, e.toString());
            }
        });
        thread.start();
        try {
            // Blocking on join is what makes every public method return only after the request has
            // finished.
            thread.join();
        } catch (InterruptedException ignored) {
        }
        // After an interrupt, join returns early and this may still be "xxx" while the request
        // thread keeps running.
        return result[0];
    }
}
