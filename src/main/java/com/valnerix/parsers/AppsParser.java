/*
 * Replaces the stored requests and comments with the content of one XML answer. replaceApps clears
 * both tables and then streams the text through a SAX reader that uses this class as its handler.
 * Each Row element becomes an applications row and each Comm element a comments row; rows are
 * linked only by the comment's id_request attribute, not by how the elements are nested.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import static com.valnerix.utils.StringUtils.convertStringToInteger;

// <Row .../> -> applications, nested <Comm .../> -> comments
public class AppsParser extends DefaultHandler {
    private final DB db;
    private final String login;

    public AppsParser(DB db, String login) {
        this.db = db;
        this.login = login;
    }

    // the site's get_apps answer replaces the stored requests and their comments
    public static void replaceApps(DB db, String xml, String login) {
        // Both tables are cleared before parsing, so a malformed answer leaves them empty or
        // holding only the rows read before the error.
        db.del_table("applications");
        db.del_table("comments");
        try {
            // The default factory is not namespace-aware, so elements often arrive with an empty
            // localName; startElement falls back to qName for that reason.
            XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xr.setContentHandler(new AppsParser(db, login));
            xr.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Logger.errorLog(AppsParser.class, e.getMessage());
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        String name = localName.length() > 0 ? localName : qName;
        if (name.equals("Row")) {
            // dateClose is always stored as "", and every row is stamped with the login given to
            // the constructor; the flag attributes are turned into ints for the INTEGER columns.
            db.addApp(a.getValue("ID"), a.getValue("Text"), "", convertStringToInteger(a.getValue("IsClosed")),
                    convertStringToInteger(a.getValue("IsReaded")), convertStringToInteger(a.getValue("IsAnswered")),
                    a.getValue("Name"), a.getValue("IdAuthor"), a.getValue("Tema"), a.getValue("Added"),
                    a.getValue("HouseAddress"), a.getValue("FlatNumber"), a.getValue("PhoneNum"), a.getValue("TypeID"),
                    convertStringToInteger(a.getValue("IsReadedCons")), convertStringToInteger(a.getValue("IsPay")),
                    a.getValue("PaidSum"), a.getValue("PaidServiceText"), convertStringToInteger(a.getValue("IsPaid")),
                    login);
        } else if (name.equals("Comm")) {
            // A missing or empty id_MobileAccount is stored as "0", so the column never holds null
            // or "" from this path.
            String account = a.getValue("id_MobileAccount");
            db.addCom(convertStringToInteger(a.getValue("ID")), convertStringToInteger(a.getValue("id_request")),
                    a.getValue("text"), a.getValue("added"), a.getValue("id_Author"), a.getValue("Name"),
                    account == null || account.isEmpty() ? "0" : account, a.getValue("isHidden"));
        }
    }
}
