/*
 * Checks the app's helpers under Robolectric: the phone mask and phone validation, splitting of a
 * packed counter-value string, the debt text of an account, and two SAX handlers that write meter
 * readings and requests into the app's SQLite DB. Inputs are built inline in each test. The parser
 * test feeds XML strings through parse and then reads the rows back with DB queries, so it also
 * pins the column names the handlers fill.
 */
package com.valnerix.utils;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.widget.EditText;

import com.valnerix.DB;
import com.valnerix.data.Ls;
import com.valnerix.parsers.AppsParser;
import com.valnerix.parsers.CountersParser;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void phoneMaskFormatsTypedPhone() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        // Each character is appended on its own, so the watcher sees one edit per keystroke as
        // when typing; the result expects dashes after the +7, the 900 and the 123 groups.
        et.addTextChangedListener(new PhoneMaskWatcher("##-###-###-####"));
        for (char c : "+79001234567".toCharArray()) et.append(String.valueOf(c));
        assertEquals("+7-900-123-4567", et.getText().toString());
    }

    @Test
    public void phoneCheck() {
        // Accepted forms are +7 or 8 followed by ten digits; a number one digit short, a 7 without
        // the plus, or a letter among the digits are rejected.
        assertTrue(PhoneUtils.checkValidPhone("+79001234567"));
        assertTrue(PhoneUtils.checkValidPhone("89001234567"));
        assertFalse(PhoneUtils.checkValidPhone("+7900123456"));
        assertFalse(PhoneUtils.checkValidPhone("79001234567"));
        assertFalse(PhoneUtils.checkValidPhone("8900123456a"));
        // An 8-prefixed number is rewritten to the same +7 dashed form the mask gives.
        assertEquals("+7-900-123-4567", PhoneUtils.formatPhoneToRightFormat("89001234567"));
    }

    @Test
    public void counterValuesNewestFirst() {
        // Records are split on ';' and fields on '---'; the result is sorted newest period first,
        // so the record given second comes out at index 0 with its error text as a fourth field,
        // and the record given first ends last.
        ArrayList<String[]> v = CounterValueExtractor.getArrayFromStringValues(
                "01.10.2026---10---0---;01.12.2026---30---1---Ошибка;01.11.2026---20---0");
        assertEquals(3, v.size());
        assertArrayEquals(new String[]{"01.12.2026", "30", "1", "Ошибка"}, v.get(0));
        assertEquals("01.10.2026", v.get(2)[0]);
    }

    @Test
    public void lsDebtString() {
        // A non-zero debt comes back as given; a zero amount and an empty string both give the
        // no-debt text.
        assertEquals("1530.50", new Ls("100001", "a", "1530.50", "m").getDebtString());
        assertEquals("Нет задолженности", new Ls("100002", "a", "0.00", "m").getDebtString());
        assertEquals("Нет задолженности", new Ls("100002", "a", "", "m").getDebtString());
    }

    @Test
    public void countersAndAppsParsedIntoDb() throws Exception {
        DB db = new DB(RuntimeEnvironment.getApplication());
        // Both readings share account, meter number and type and differ only in period, so the
        // table must keep two rows; the first value uses a decimal comma.
        parse(new CountersParser(db, "+79001234567"), "<?xml version=\"1.0\" encoding=\"utf-8\"?><Meters>"
                + "<Meter Ident=\"100001\" Units=\"м3\" Name=\"ХВС\" UniqueNum=\"7\" TypeID=\"1\" FactoryNumber=\"F1\""
                + " PeriodDate=\"01.11.2026\" Value=\"12,5\" IsSended=\"1\" SendError=\"0\" ErrorText=\"\"/>"
                + "<Meter Ident=\"100001\" Units=\"м3\" Name=\"ХВС\" UniqueNum=\"7\" TypeID=\"1\" FactoryNumber=\"F1\""
                + " PeriodDate=\"01.12.2026\" Value=\"14\" IsSended=\"0\" SendError=\"1\" ErrorText=\"Не принято\"/></Meters>");
        Cursor c = db.getDataFromTable("counters_mytishi");
        assertEquals(2, c.getCount());
        // moveToLast relies on rows coming back in insert order, making the last row the reading
        // with the send error.
        c.moveToLast();
        assertEquals(1, c.getInt(c.getColumnIndex("type_id")));
        assertEquals("Не принято", c.getString(c.getColumnIndex("text")));
        assertEquals("1", c.getString(c.getColumnIndex("send_error")));
        c.close();

        // getColApp turns from true to false once request 12 has been parsed in, which the test
        // uses as the sign that the row was written.
        assertTrue(db.getColApp("12"));
        // Comm elements nested in a Row become rows of comments tied to the request ID, and the
        // login handed to the parser is stored with the request.
        parse(new AppsParser(db, "+79001234567"), "<Requests><Row ID=\"12\" Text=\"Течёт кран\" Added=\"01.12.2026\""
                + " Tema=\"Сантехника\" IsClosed=\"0\" IsReaded=\"1\" IsAnswered=\"0\""
                + " IsPay=\"1\">"
                + "<Comm ID=\"1\" id_request=\"12\" text=\"Придём\" added=\"02.12.2026\" Name=\"Диспетчер\" id_MobileAccount=\"\" isHidden=\"0\"/>"
                + "<Comm ID=\"2\" id_request=\"12\" text=\"Ждём\" added=\"03.12.2026\" Name=\"Иван\" id_MobileAccount=\"4\" isHidden=\"0\"/></Row></Requests>");
        assertFalse(db.getColApp("12"));
        c = db.getDataOwner("applications", "number", "12");
        c.moveToFirst();
        assertEquals("Сантехника", c.getString(c.getColumnIndex("tema")));
        assertEquals(1, c.getInt(c.getColumnIndex("is_pay")));
        assertEquals("+79001234567", c.getString(c.getColumnIndex("login")));
        c.close();
        c = db.getDataOwner("comments", "id_app", "12");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // The first comment has an empty id_MobileAccount, which ends up stored as "0".
        assertEquals("0", c.getString(c.getColumnIndex("id_account")));
        c.moveToNext();
        assertEquals("Ждём", c.getString(c.getColumnIndex("text")));
        c.close();
    }

    /**
     * A fresh SAX reader per call runs the handler over an in-memory XML string.
     */
    private static void parse(DefaultHandler h, String xml) throws Exception {
        XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        xr.setContentHandler(h);
        xr.parse(new InputSource(new StringReader(xml)));
    }
}
