package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rebuilds table_ls from the JSON data array, one row per account.
 */
public class LsParser {
    public static void parseJsonAccs(DB db, String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            // Clearing happens only after data was found, so unparsable text keeps the old rows; a
            // failure inside the loop leaves a partial table.
            db.del_table("table_ls");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                db.addLs(o.getString("Ident"), o.getString("Address"), o.getString("Debt"), o.getString("Fine"));
            }
        } catch (Exception e) {
            Logger.errorLog(LsParser.class, e.getMessage());
        }
    }
}
