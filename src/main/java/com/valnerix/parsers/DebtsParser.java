/*
 * Fetches the debt summary of one account from the site and stores its date, total and fine in
 * shared preferences.
 */
package com.valnerix.parsers;

import android.content.SharedPreferences;

import com.valnerix.Server;

import org.json.JSONObject;

public class DebtsParser {
    // debt of the first of the ","-joined accounts -> prefs date_debt, sum_debt, fine_debt ("" on failure)
    public static void getJsonDebts(Server server, SharedPreferences prefs, String accounts) {
        String date = "", sum = "", fine = "";
        try {
            // Only the text before the first comma is sent: "123,456" asks for "123". A "xxx"
            // failure answer is not JSON, so the constructor throws and the catch runs.
            JSONObject data = new JSONObject(server.get_debt(accounts.split(",")[0])).getJSONObject("data");
            date = data.getString("Date");
            sum = data.getString("SumAll");
            fine = data.getString("SumFine");
        } catch (Exception e) {
            // Resets all three, so a failure after Date was read does not leave a date stored next
            // to empty sums.
            date = sum = fine = "";
        }
        // commit writes the three keys together and synchronously, before the method returns.
        prefs.edit().putString("date_debt", date).putString("sum_debt", sum).putString("fine_debt", fine).commit();
    }
}
