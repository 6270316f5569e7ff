/*
 * Keeps local SQLite copies of site data in thirteen tables listed in TABLES, through one static
 * helper shared by all DB instances and opened on the application context. Table creation, inserts
 * and the upgrade path all read their column lists from TABLES, so each add method must pass its
 * values in exactly that column order. Parsers usually clear a table with del_table and then
 * refill it row by row through the add methods, while screens read rows back as cursors ordered by
 * rowid.
 */
package com.valnerix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB {
    // table name, then its columns; a column without a type is TEXT
    private static final String[][] TABLES = {
            {"menu_visibility", "_id,menu_name,simple_name,menu_is_visible"},
            {"table_ls", "ident,adress,debt,debt_fine"},
            {"news", "_id INTEGER,name,date,text,isRead"},
            {"group_questions", "_id INTEGER,name,col_questions INTEGER"},
            {"counters_mytishi", "ident,count_ed_izm,count_name,uniq_num,type_id INTEGER,count_factory,date,value,is_sent,send_error,text"},
            {"applications", "number,text,date_close,is_close INTEGER,is_read INTEGER,is_answered INTEGER,owner,id_author,tema,date,adress,flat,phone,type_app,is_read_cons INTEGER,is_pay INTEGER,paid_sum,paid_service_text,is_paid INTEGER,login"},
            {"comments", "id_com INTEGER,id_app INTEGER,text,date,id_author,author,id_account,is_hidden"},
            {"webcams", "adress,url"},
            {"additionals", "id_additional,name,adress,text,url,phone,type,is_group"},
            {"bills", "ident,link,count_num_month INTEGER,count_year INTEGER,saldo_end"},
            {"saldo", "ident,month INTEGER,year INTEGER,service,opening,charged,paid,closing"},
            {"app_types", "id,name"},
            {"files", "id_app,name,link"}};

    /**
     * Shared by every DB instance; helperContext records which application context the helper was
     * opened on.
     */
    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private final Context context;

    public DB(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        synchronized (DB.class) {
            Context app = context.getApplicationContext();
            // Reuses the helper unless none exists or the application context changed; the old
            // helper is closed first so its connection is not leaked.
            if (helper == null || helperContext != app) {
                if (helper != null) helper.close();
                helperContext = app;
                helper = new Helper(app);
            }
            // The first call creates the file and runs onCreate; later calls return the already
            // open database.
            return helper.getWritableDatabase();
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1: raising this number makes SQLite call onUpgrade on existing installs.
            super(context, "app.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String[] t : TABLES) {
                // For {"webcams", "adress,url"} this builds "CREATE TABLE webcams (adress TEXT,url
                // TEXT)"; a column such as "_id INTEGER" already carries a type and gets only a
                // comma.
                StringBuilder sql = new StringBuilder("CREATE TABLE " + t[0] + " (");
                for (String col : t[1].split(","))
                    sql.append(col).append(col.contains(" ") ? "," : " TEXT,");
                // Replaces the trailing comma left by the loop with the closing parenthesis.
                sql.setCharAt(sql.length() - 1, ')');
                db.execSQL(sql.toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops every table and recreates it, so all stored data is lost and is only
            // restored by the next download.
            for (String[] t : TABLES) db.execSQL("DROP TABLE IF EXISTS " + t[0]);
            onCreate(db);
        }
    }

    /**
     * Inserts one row into the TABLES entry named table; an unknown name inserts nothing. values
     * must hold one entry per column, in order; too few throw ArrayIndexOutOfBoundsException.
     */
    private void add(String table, Object... values) {
        for (String[] t : TABLES) {
            if (!t[0].equals(table)) continue;
            String[] cols = t[1].split(",");
            ContentValues cv = new ContentValues();
            for (int i = 0; i < cols.length; i++) {
                // Strips any type suffix, so "type_id INTEGER" becomes the column name "type_id".
                String col = cols[i].split(" ")[0];
                // Autoboxed ints arrive as Integer and are stored as numbers; everything else is
                // cast to String, and null is stored as NULL.
                if (values[i] instanceof Integer) cv.put(col, (Integer) values[i]);
                else cv.put(col, (String) values[i]);
            }
            db().insert(table, null, cv);
        }
    }

    /**
     * Forces the database to be opened or created now rather than on the first query.
     */
    public void open() {
        db();
    }

    public Cursor getDataFromTable(String table) {
        // Null columns select every column; ordering by _rowid_ normally returns rows in insertion
        // order.
        return db().query(table, null, null, null, null, null, "_rowid_");
    }

    public Cursor getDataOwner(String table, String column, String value) {
        // An empty column name means no filter, returning the whole table.
        if (column.isEmpty()) return getDataFromTable(table);
        return db().query(table, null, column + "=?", new String[]{value}, null, null, "_rowid_");
    }

    public void del_table(String table) {
        // Deletes every row but keeps the table and its schema.
        db().delete(table, null, null);
    }

    public void clearAllTables() {
        for (String[] t : TABLES) del_table(t[0]);
    }

    /**
     * Removes every row keyed by this ident from the four tables that have an ident column; rows
     * in other tables stay.
     */
    public void deleteLs(String ident) {
        for (String table : new String[]{"table_ls", "counters_mytishi", "bills", "saldo"})
            db().delete(table, "ident=?", new String[]{ident});
    }

    /**
     * True when no applications row has this number yet, i.e. the request is not stored.
     */
    public boolean getColApp(String number) {
        Cursor c = getDataOwner("applications", "number", number);
        boolean isNew = c.getCount() == 0;
        c.close();
        return isNew;
    }

    public void addMenuVisibilitySettings(String id, String name, String simpleName, String visible) {
        // Deleting the old row first leaves at most one row per _id, so repeated saves replace
        // rather than duplicate.
        db().delete("menu_visibility", "_id=?", new String[]{id});
        add("menu_visibility", id, name, simpleName, visible);
    }

    public void addApp(String number, String text, String dateClose, int isClose, int isRead, int isAnswered,
                       String owner, String idAuthor, String tema, String date, String adress, String flat,
                       String phone, String typeApp, int isReadCons, int isPay, String paidSum,
                       String paidServiceText, int isPaid, String login) {
        // The int arguments fill the INTEGER columns is_close, is_read, is_answered, is_read_cons,
        // is_pay and is_paid; the order must match the applications column list.
        add("applications", number, text, dateClose, isClose, isRead, isAnswered, owner, idAuthor, tema, date,
                adress, flat, phone, typeApp, isReadCons, isPay, paidSum, paidServiceText, isPaid, login);
    }

    public void addCom(int idCom, int idApp, String text, String date, String idAuthor, String author,
                       String idAccount, String isHidden) {
        add("comments", idCom, idApp, text, date, idAuthor, author, idAccount, isHidden);
    }

    public void addLs(String ident, String adress, String debt, String debtFine) {
        add("table_ls", ident, adress, debt, debtFine);
    }

    public void addNews(int id, String name, String date, String text, String isRead) {
        add("news", id, name, date, text, isRead);
    }

    public void addGroupQuestions(int id, String name, int colQuestions) {
        add("group_questions", id, name, colQuestions);
    }

    public void addCounter(String ident, String units, String name, String uniqNum, int typeId, String factory,
                           String date, String value, String isSent, String sendError, String text) {
        // typeId is the fifth value and lands in the INTEGER column type_id.
        add("counters_mytishi", ident, units, name, uniqNum, typeId, factory, date, value, isSent, sendError, text);
    }

    public void addWebcam(String adress, String url) {
        add("webcams", adress, url);
    }

    public void addAdditional(String id, String name, String adress, String text, String url, String phone,
                              String type, String isGroup) {
        add("additionals", id, name, adress, text, url, phone, type, isGroup);
    }

    public void addBill(String ident, String link, int month, int year, String saldoEnd) {
        // month and year fill count_num_month and count_year; saldoEnd goes to saldo_end.
        add("bills", ident, link, month, year, saldoEnd);
    }

    public void addSaldo(String ident, int month, int year, String service, String opening, String charged,
                         String paid, String closing) {
        add("saldo", ident, month, year, service, opening, charged, paid, closing);
    }

    public void addAppType(String id, String name) {
        add("app_types", id, name);
    }

    public void addFile(String idApp, String name, String link) {
        add("files", idApp, name, link);
    }
}
