/*
 * Reads a customization XML document from an Android resource, a content uri or a file path and
 * hands its contents to hooks that subclasses override. Each loader ends in parseSettings, either
 * directly for a resource parser or through parseStream for a stream, and parseSettings walks the
 * pull-parser events once. A <setting> at top level goes straight to applySetting. Settings inside
 * a <group> collect in that group's map and reach applyGroup, together with the type of the
 * enclosing <groups>, when the group closes. The stacks and the overwrite and version fields are
 * instance state set during a parse, so hooks can read them while it runs.
 */
package com.sonyericsson.home.customization;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Log;

import com.sonyericsson.util.ErrorLog;
import com.sonyericsson.util.NumberUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class CustomizationLoader
{

    /**
     * Used here only to reach resources and the content resolver; subclasses can also read it.
     */
    protected Context context;
    /**
     * Set from the caller's flag at the start of each parse and left at that value afterwards, so
     * hooks called during a load see that load's flag.
     */
    protected boolean overwrite;
    protected String logTag;
    /**
     * Taken from the version attribute of <settings>, with 0 passed as the fallback.
     */
    protected int version;
    /**
     * Types of the open <groups> elements, innermost last; the top one labels each group opened
     * inside it.
     */
    protected GroupStack typeStack;
    /**
     * Open <group> elements, innermost last; the top one is the group that new settings go into.
     */
    protected GroupStack groupStack;

    public CustomizationLoader(Context context1, String tag)
    {
        typeStack = new GroupStack((byte)0);
        groupStack = new GroupStack((byte)0);
        context = context1;
        logTag = tag;
        overwrite = false;
    }

    /**
     * Wraps a raw stream in a new pull parser with no declared encoding, so the parser works out
     * the encoding from the document. Parse and security failures are logged and give false. The
     * caller keeps ownership of the stream and closes it.
     */
    private boolean parseStream(InputStream stream, boolean overwriteExisting)
    {
        boolean result;

        result = false;
        XmlPullParser parser;
        XmlPullParserFactory factory;
        try
        {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(stream, null);
            result = parseSettings(parser, overwriteExisting);
        }
        catch(XmlPullParserException e)
        {
            Log.w(logTag, "Failed to parse customization xml", e);
        }
        catch(SecurityException e)
        {
            Log.w(logTag, "Failed to apply customization", e);
        }
        return result;
    }

    /**
     * Returns true only when the parser reaches the end of the document after a <settings> root. A
     * parser not at the document start, a first element other than <settings>, or any read or
     * format error gives false. Hook calls made before a failure are not undone.
     */
    private boolean parseSettings(XmlPullParser parser, boolean overwriteExisting)
    {
        boolean result = false;
        overwrite = overwriteExisting;
        try
        {
            // Event 0 is START_DOCUMENT; a parser that has already moved past it would be read
            // from the middle, and the root check would look at the wrong element.
            if(parser.getEventType() != 0)
            {
                Log.e(logTag, "Error: Wrong XML parser state");
            } else
            {
                int event = parser.next();
                // Skip a leading START_DOCUMENT event
                if(event == 0)
                    event = parser.next();
                // Event 2 is START_TAG; only a first element named settings enters the loop, and
                // anything else falls through to the error log below.
                if(event == 2 && parser.getName().equals("settings"))
                {
                    version = NumberUtils.parseIntOrDefault(parser.getAttributeValue(null, "version"), 0);
                    String groupType = null;
                    SettingGroup currentGroup = null;
                    while(true)
                    {
                        event = parser.next();
                        // END_DOCUMENT is the only normal way out of the loop; each tag is handled
                        // by its name alone, so no depth count is kept.
                        if(event == 1)
                            return true;
                        if(event == 2)
                        {
                            String name = parser.getName();
                            if("setting".equals(name))
                            {
                                String key = parser.getAttributeValue(null, "key");
                                if(key != null)
                                {
                                    // nextText reads the element's text and leaves the parser on
                                    // its closing tag. For example, <setting key="a">b</setting>
                                    // outside any group calls applySetting("a", "b").
                                    String value = parser.nextText();
                                    if(currentGroup != null)
                                        currentGroup.settings.put(key, value);
                                    else
                                        applySetting(key, value);
                                }
                                // Checks that the parser stands on </setting>. A setting without a
                                // key never called nextText, so the parser is still on the start
                                // tag, require throws, and the whole parse returns false.
                                parser.require(3, null, "setting");
                            } else
                            if("group".equals(name))
                            {
                                // A group takes the type of the innermost open <groups>, or null
                                // if none is open; a nested group collects only its own direct
                                // settings.
                                currentGroup = new SettingGroup(groupType, parser.getAttributeValue(null, "id"));
                                groupStack.push(currentGroup);
                            } else
                            if("groups".equals(name))
                            {
                                groupType = parser.getAttributeValue(null, "type");
                                typeStack.push(groupType);
                            } else
                            {
                                Log.w(logTag, (new StringBuilder()).append("Ignoring unknown tag: ").append(name).toString());
                            }
                        } else
                        if(event == 3)
                        {
                            // Closing tags other than group and groups need no action here.
                            String name = parser.getName();
                            if("group".equals(name))
                            {
                                // An unmatched </group> finds the stack empty, pop returns null
                                // and the parse aborts. Worked case: <groups type="t"><group
                                // id="g"><setting key="k">v</setting></group></groups> ends here
                                // with applyGroup("t", {k=v}).
                                SettingGroup finishedGroup = (SettingGroup)groupStack.pop();
                                if(finishedGroup == null)
                                    throw new XmlPullParserException("Incorrect XML format");
                                String type = finishedGroup.type;
                                String id = finishedGroup.id;
                                applyGroup(type, finishedGroup.settings);
                                // Goes back to the enclosing group, or to null when this was the
                                // outermost one, so later settings go to applySetting again.
                                currentGroup = (SettingGroup)groupStack.peek();
                            } else
                            if("groups".equals(name))
                            {
                                typeStack.pop();
                                // Restores the outer <groups> type, or null at top level, for
                                // groups opened after this point.
                                groupType = (String)typeStack.peek();
                            }
                        }
                    }
                }
                // Reached only when the first element is not <settings>; the result stays false.
                ErrorLog.logError(logTag, "Error: Missing expected <settings> tag in customization xml file");
            }
        }
        catch(IOException e)
        {
            Log.w(logTag, "Failed to read customization xml file", e);
            result = false;
        }
        catch(XmlPullParserException e)
        {
            Log.w(logTag, "Customization XML parsing failed", e);
            result = false;
        }
        return result;
    }

    /**
     * A resource parser starts at START_DOCUMENT, so it goes straight into parseSettings. A
     * missing resource id is logged and gives false.
     */
    public final boolean loadFromResource(int resourceId, boolean overwriteExisting)
    {
        boolean result;

        result = false;
        XmlResourceParser parser;
        try
        {
            parser = context.getResources().getXml(resourceId);
            if(parser != null)
                result = parseSettings(parser, overwriteExisting);
        }
        catch(Resources.NotFoundException e)
        {
            Log.w(logTag, "Failed to find customization xml file", e);
        }
        return result;
    }

    /**
     * Opens the uri through the content resolver and closes the stream in finally, whatever the
     * parse result. A uri with no content gives false with no log entry.
     */
    public final boolean loadFromUri(Uri uri, boolean overwriteExisting)
    {
        boolean result = false;
        try
        {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            try
            {
                result = parseStream(stream, overwriteExisting);
            }
            finally
            {
                stream.close();
            }
        }
        catch(FileNotFoundException e)
        {
            // No customization available at this uri
        }
        catch(SecurityException e)
        {
            Log.w(logTag, "Failed to apply customization", e);
        }
        catch(IOException e)
        {
            Log.w(logTag, "Failed to apply customization", e);
        }
        catch(RuntimeException e)
        {
            // A resolver that cannot serve the uri must not stop the load: the waiting tasks
            // run only once it finishes.
            Log.w(logTag, "Failed to apply customization", e);
        }
        return result;
    }

    /**
     * Reads a plain file path with overwrite always off. A missing file gives false silently, and
     * finally closes the stream only if it was opened.
     */
    public final boolean loadFromFile(String path)
    {
        FileInputStream stream = null;
        boolean result = false;
        try
        {
            stream = new FileInputStream(path);
            result = parseStream(stream, false);
        }
        catch(FileNotFoundException e)
        {
            // No customization file present
        }
        catch(SecurityException e)
        {
            Log.w(logTag, (new StringBuilder()).append("SecurityException when reading customization file: ").append(path).toString());
        }
        finally
        {
            if(stream != null)
                try
                {
                    stream.close();
                }
                catch(IOException e)
                {
                    Log.w(logTag, (new StringBuilder()).append("Failed to close customization file: ").append(path).toString());
                }
        }
        return result;
    }

    /**
     * Hook for top-level settings; this base version ignores them, and parseSettings does not read
     * its return value.
     */
    protected boolean applySetting(String key, String value)
    {
        return false;
    }

    /**
     * Hook called once for each closed <group> with the groups type and the collected key-to-text
     * map; the group id is not passed. The base version does nothing.
     */
    protected boolean applyGroup(String type, HashMap settings)
    {
        return false;
    }
}
