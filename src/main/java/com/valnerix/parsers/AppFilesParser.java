/*
 * Appends one files row per entry of the JSON data array without clearing older rows. Any error is
 * logged and stops the loop, keeping the rows already added.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppFilesParser {
    public static void parse_json_files(DB db, String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                // optString yields "" when id_Request is absent, while a missing FileName or Link
                // throws and ends the loop.
                db.addFile(o.optString("id_Request"), o.getString("FileName"), o.getString("Link"));
            }
        } catch (Exception e) {
            Logger.errorLog(AppFilesParser.class, e.getMessage());
        }
    }
}
