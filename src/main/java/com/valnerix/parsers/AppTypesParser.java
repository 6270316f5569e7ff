/*
 * SAX handler that refills app_types: the document start clears the table and each Row element
 * adds its ID and Name.
 */
package com.valnerix.parsers;

import com.valnerix.DB;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AppTypesParser extends DefaultHandler {
    private final DB db;

    public AppTypesParser(DB db) {
        this.db = db;
    }

    @Override
    public void startDocument() {
        db.del_table("app_types");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        String name = localName.length() > 0 ? localName : qName;
        // Other element names are ignored, so wrapper elements add nothing.
        if (name.equals("Row")) db.addAppType(a.getValue("ID"), a.getValue("Name"));
    }
}
