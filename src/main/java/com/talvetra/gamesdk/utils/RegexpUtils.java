/*
 * Checks whether an entry in the SDK's raw XML resource mdk_sms_regexplist has its pattern
 * attribute set to true.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;

import com.talvetra.gamesdk.activity.MResource;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegexpUtils {
    public static boolean regexPayment(Context context, String toCompare) {
        return hasPaymentPattern(context, toCompare);
    }

    // Reads the "pattern" attribute of the element named toCompare from the raw XML list.
    private static boolean hasPaymentPattern(Context context, String toCompare) {
        // The resource is parsed again on every call. Any failure is swallowed and yields false: a
        // missing resource, a parse error, or no element with that tag, which leaves element null.
        boolean pattern = false;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream is = context.getResources().openRawResource(MResource.getIdByName(context, "raw", "mdk_sms_regexplist"));
            Document doc = builder.parse(is);

            Element root = doc.getDocumentElement();
            NodeList list = root.getElementsByTagName(toCompare);
            Element element = (Element) list.item(0);

            // Boolean.parseBoolean accepts only "true" in any letter case. An absent attribute
            // reads as an empty string and gives false.
            if (!StringUtils.isEmpty(toCompare)) {
                String patternValue = element.getAttribute("pattern");
                pattern = Boolean.parseBoolean(patternValue);
            }
        } catch (Exception ex) {
        }
        return pattern;
    }
}
