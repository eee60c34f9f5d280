// Stand-in for the install4j runtime API (com.install4j.api.update.UpdateChecker): reads an update
// descriptor from a URL. The stand-in's descriptor is XML of this form:
//   <updateDescriptor>
//     <entry newVersion="1.2.3" fileName="setup_1_2_3.sh" fileSize="123456789"><comment>release notes</comment></entry>
//   </updateDescriptor>
package com.install4j.api.update;

import com.install4j.api.context.UserCanceledException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class UpdateChecker {

    private UpdateChecker() {
    }

    /**
     * The mode argument is ignored, and UserCanceledException is never thrown here, unlike
     * install4j, where a GUI mode can show a progress dialog that the user may cancel.
     */
    public static UpdateDescriptor getUpdateDescriptor(String url, ApplicationDisplayMode mode) throws IOException, UserCanceledException {
        final Document doc;
        try (InputStream in = new URI(url).toURL().openStream()) {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("Invalid update URL " + url, e);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Invalid update descriptor at " + url, e);
        }
        final Element root = doc.getDocumentElement();
        if (!"updateDescriptor".equals(root.getTagName())) {
            throw new IOException("Invalid update descriptor at " + url + ": root element is " + root.getTagName());
        }
        final List<UpdateDescriptorEntry> entries = new ArrayList<>();
        final NodeList nodes = root.getElementsByTagName("entry");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Element e = (Element) nodes.item(i);
            final NodeList comments = e.getElementsByTagName("comment");
            long size = -1;
            try {
                size = Long.parseLong(e.getAttribute("fileSize").trim());
            } catch (NumberFormatException ignored) {
                // unknown size
            }
            entries.add(new UpdateDescriptorEntry(e.getAttribute("newVersion"), e.getAttribute("fileName"), size,
                    comments.getLength() == 0 ? "" : comments.item(0).getTextContent().trim()));
        }
        return new UpdateDescriptor(entries);
    }
}
