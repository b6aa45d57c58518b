package com.ti.dvt.datamodel.core;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** Stand-in for the host's XML reader: a DOM document from a file, null when it can't be read. */
public class XMLParser {
    public static Document getDocument(String fileName) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
        } catch (Exception e) {
            return null;
        }
    }
}
