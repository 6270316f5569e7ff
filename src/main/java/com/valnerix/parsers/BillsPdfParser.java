/*
 * Appends one bills row per entry of the JSON data array without clearing older rows; an error is
 * logged and stops the loop.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillsPdfParser {
    public static void parseJsonBillsPdf(DB db, String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                // getInt also accepts numeric strings such as "3"; Total is stored as text in
                // saldo_end.
                db.addBill(o.getString("Ident"), o.getString("Link"), o.getInt("Month"), o.getInt("Year"),
                        o.getString("Total"));
            }
        } catch (Exception e) {
            Logger.errorLog(BillsPdfParser.class, e.getMessage());
        }
    }
}
