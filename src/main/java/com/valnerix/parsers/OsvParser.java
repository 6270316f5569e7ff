/*
 * Appends one saldo row per JSON data entry without clearing older rows; In and Out become the
 * opening and closing columns.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OsvParser {
    public static void parse_json_bills(DB db, String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                // Month and Year go through getInt into the INTEGER columns; a non-numeric value
                // throws and ends the loop.
                db.addSaldo(o.getString("Ident"), o.getInt("Month"), o.getInt("Year"), o.getString("Service"),
                        o.getString("In"), o.getString("Charged"), o.getString("Paid"), o.getString("Out"));
            }
        } catch (Exception e) {
            Logger.errorLog(OsvParser.class, e.getMessage());
        }
    }
}
