/*
 * SAX handler that builds the owner's recording catalogue from XML. A video element replaces
 * owner.catalogueMap. Each catalogue element with a numeric date sets owner.currentDate and adds
 * an hour map for that date. Each option element adds the minutes encoded in its minBin bitmask
 * under its zero-padded hour. All state lives in the owner's fields, so the video element must
 * come first and each catalogue element must precede its option elements.
 */
package com.syrerix.rtc.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.device.command.SdkLog;

public final class VideoCatalogueXmlHandler extends DefaultHandler
{
    /**
     * Always true, so the null check on hourMap below never runs.
     */
    private final static boolean assertionsOff;

    static
    {
        assertionsOff = true;
    }

    public final SyrerixDeviceBase owner;

    public VideoCatalogueXmlHandler(SyrerixDeviceBase owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if ("video".equals(qName))
        {
            // Replacing the map starts each parse from an empty catalogue; catalogue and option
            // elements rely on this map existing.
            owner.catalogueMap = new HashMap<>();
        }
        else if ("catalogue".equals(qName))
        {
            String date = attributes.getValue("date");

            // A non-numeric date skips the element and leaves currentDate unchanged, so any option
            // elements that follow go under the previous date.
            if (isNumberString(date))
            {
                owner.currentDate = date;
            }
            else
            {
                return;
            }

            // hNumb only sets the initial capacity of a new hour map; a date seen again keeps its
            // existing map.
            int numberHour = Integer.parseInt(attributes.getValue("hNumb"));
            if (!owner.catalogueMap.containsKey(owner.currentDate))
            {
                owner.catalogueMap.put(owner.currentDate, new HashMap<String, List<String>>(numberHour));
            }
        }
        else if ("option".equals(qName))
        {
            String hours = attributes.getValue("hours");
            if (isNumberString(hours))
            {
                // hours are kept as two digits, single digits get a leading zero
                if (2 < hours.length())
                {
                    // For example, hours "7" is stored as "07", while "123" logs a warning and the
                    // element is skipped.
                    SdkLog.warn("xml小时字符串异常:" + hours);
                    return;
                }
                else if (1 == hours.length())
                {
                    hours = "0" + hours;
                }
            }
            else
            {
                return;
            }

            String minuteBinary = attributes.getValue("minBin");

            Map<String, List<String>> hourMap;
            List<String> minuteArray;

            // Options are ignored when currentDate has no hour map, e.g. before any catalogue
            // element has been accepted.
            if (owner.catalogueMap.containsKey(owner.currentDate))
            {
                hourMap = (Map<String, List<String>>) owner.catalogueMap.get(owner.currentDate);
                if (!assertionsOff && hourMap == null)
                {
                    throw new AssertionError();
                }
                // An hour seen again keeps its first minute list, and later options for that hour
                // are ignored.
                if (!hourMap.containsKey(hours))
                {
                    minuteArray = new ArrayList<>();
                    try
                    {
                        // every set bit i of minBin marks a recorded minute i
                        long minute = Long.parseLong(minuteBinary);
                        // Worked example: minBin 5 (binary 101) sets bits 0 and 2, giving minutes
                        // "00" and "02" in ascending order.
                        for (int i = 0; i < 64; i++)
                        {
                            int val = (int) ((minute & (1L << i)) >> i);
                            if (1 == val)
                            {
                                minuteArray.add(String.format(Locale.US, "%02d", i));
                            }
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        SdkLog.warn(e.getLocalizedMessage());
                    }
                    finally
                    {
                        // Because the put sits in finally, a missing or unparsable minBin still
                        // records the hour, with an empty minute list, since parsing fails before
                        // the loop.
                        hourMap.put(hours, minuteArray);
                    }
                }
            }
        }

        super.startElement(uri, localName, qName, attributes);
    }

    /**
     * Scans from the last character to the first and returns true only if every character passes
     * Character.isDigit, which also accepts non-ASCII digits. An empty string has no characters to
     * reject and counts as numeric.
     */
    private static boolean isNumberString(String testString)
    {
        for (int i = testString.length(); 0 <= --i; )
        {
            if (!Character.isDigit(testString.charAt(i)))
            {
                return false;
            }
        }

        return true;
    }
}
