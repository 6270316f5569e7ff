/*
 * SAX handler that appends one counters_mytishi row for each Meter element. It does not clear the
 * table on document start as the other handlers do, so earlier rows stay unless the table is
 * cleared before parsing.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// one <Meter .../> per reading -> counters_mytishi
public class CountersParser extends DefaultHandler {
    private final DB db;

    /**
     * The login argument is not kept.
     */
    public CountersParser(DB db, String login) {
        this.db = db;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        String name = localName.length() > 0 ? localName : qName;
        // IsSended goes to is_sent and ErrorText to text; TypeID is turned into an int for the
        // INTEGER column type_id.
        if (name.equals("Meter"))
            db.addCounter(a.getValue("Ident"), a.getValue("Units"), a.getValue("Name"), a.getValue("UniqueNum"),
                    StringUtils.convertStringToInteger(a.getValue("TypeID")), a.getValue("FactoryNumber"),
                    a.getValue("PeriodDate"), a.getValue("Value"), a.getValue("IsSended"), a.getValue("SendError"),
                    a.getValue("ErrorText"));
    }
}
