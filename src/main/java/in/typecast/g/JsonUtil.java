/*
 * Reads the type, title and content fields of a JSON object into an Object array, tolerating
 * missing or malformed values.
 */
package in.typecast.g;

import android.content.Context;

import org.json.JSONObject;

public class JsonUtil {
    private final String tag = "JsonUtil";
    private final String typeKey = "type";
    private final String titleKey = "title";
    private final String contentKey = "content";
    private Context context;

    public JsonUtil(Context context) {
        this.context = context;
    }

    /**
     * Returns {Integer type, String title, String content}; each field is read in its own try, so
     * one bad field does not lose the others. {"type":"3","title":"null"} gives [3, "", ""].
     */
    public Object[] parseFields(JSONObject object) {
        int type = 0;
        try {
            if (object.has(typeKey)) {
                // A missing or non-numeric type leaves the default 0.
                type = Integer.parseInt(object.getString(typeKey));
            }
        } catch (Exception e) {
        }

        String title = "";
        try {
            if (object.has(titleKey)) {
                title = object.getString(titleKey);
                if (title == null || title.length() == 0 || title.equals("null")) {
                    title = "";
                }
            }
        } catch (Exception e) {
            title = "";
        }

        String content = "";
        try {
            if (object.has(contentKey)) {
                content = object.getString(contentKey);
                if (content == null || content.length() == 0 || content.equals("null")) {
                    content = "";
                }
            }
        } catch (Exception e) {
            content = "";
        }

        return new Object[]{type, title, content};
    }
}
