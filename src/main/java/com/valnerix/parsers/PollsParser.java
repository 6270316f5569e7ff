/*
 * Rebuilds group_questions from the JSON data array, one row per poll.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollsParser {
    public static void parse_json_questions_answers(DB db, String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            db.del_table("group_questions");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                // Only the number of questions is stored: a Questions array of three items stores
                // 3, and the questions themselves are dropped.
                db.addGroupQuestions(o.getInt("ID"), o.getString("Name"), o.getJSONArray("Questions").length());
            }
        } catch (Exception e) {
            Logger.errorLog(PollsParser.class, e.getMessage());
        }
    }
}
