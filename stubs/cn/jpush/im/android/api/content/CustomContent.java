// Stand-in for the chat SDK's cn.jpush.im.android.api.content.CustomContent: a message of named string values (a shared article card).
package cn.jpush.im.android.api.content;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

/**
 * Keeps a message's named string values in the order first set, and hands out copies.
 */
public class CustomContent extends MessageContent {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public void setAllValues(Map<? extends String, ? extends String> all) {
        values.putAll(all);
    }

    public String getStringValue(String key) {
        return values.get(key);
    }

    public Map<String, String> getAllStringValues() {
        return new LinkedHashMap<String, String>(values);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }
}
