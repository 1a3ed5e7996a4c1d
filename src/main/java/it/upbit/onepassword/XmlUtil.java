package it.upbit.onepassword;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Conversioni tra testo XML e documento DOM.
 */
public class XmlUtil {

    /**
     * Converte il testo in un documento XML.
     * @param text Testo XML
     * @return Documento letto dal testo
     * @throws Exception se il testo non e' un XML corretto
     */
    public static Document String2Xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    /**
     * Converte il documento XML in testo, senza la dichiarazione iniziale.
     * @param doc Documento XML
     * @return Testo del documento
     * @throws Exception se la conversione non riesce
     */
    public static String Xml2String(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }
}
