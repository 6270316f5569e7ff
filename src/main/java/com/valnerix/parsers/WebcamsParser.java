/*
 * Appends one webcams row per JSON data entry, keeping older rows; an error is logged and stops
 * the loop.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebcamsParser {
    public static void parse_json_webcams(DB db, String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                db.addWebcam(o.getString("Address"), o.getString("Url"));
            }
        } catch (Exception e) {
            Logger.errorLog(WebcamsParser.class, e.getMessage());
        }
    }
}
