/*
 * Rebuilds the news table from the JSON data array, one row per item.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsParser {
    public static void parse_json_news(DB db, String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            // The table is cleared only once the data array exists, so unparsable text keeps the
            // old news. ID must be numeric because getInt is used.
            db.del_table("news");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                db.addNews(o.getInt("ID"), o.getString("Header"), o.getString("Created"), o.getString("Text"),
                        o.getString("IsReaded"));
            }
        } catch (Exception e) {
            Logger.errorLog(NewsParser.class, e.getMessage());
        }
    }
}
