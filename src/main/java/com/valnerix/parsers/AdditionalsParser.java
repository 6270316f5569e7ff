/*
 * SAX handler that refills the additionals table: the document start clears it, and each Service
 * element becomes one row built from its attributes.
 */
package com.valnerix.parsers;

import com.valnerix.DB;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AdditionalsParser extends DefaultHandler {
    private final DB db;

    public AdditionalsParser(DB db) {
        this.db = db;
    }

    @Override
    public void startDocument() {
        db.del_table("additionals");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        // Uses localName when the parser fills it and qName otherwise, so Service matches with or
        // without namespace awareness; missing attributes are stored as null.
        String name = localName.length() > 0 ? localName : qName;
        if (name.equals("Service"))
            db.addAdditional(a.getValue("ID"), a.getValue("Name"), a.getValue("Address"), a.getValue("Description"),
                    a.getValue("Url"), a.getValue("Phone"), a.getValue("Type"), a.getValue("IsGroup"));
    }
}
