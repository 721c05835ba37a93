package lib.pn.android.core.parser;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An utility class for easily parsing text file as JSON.
 *
 */
public class JsonParser {
	/**
	 * Throws JSONException when the text is not a JSON object, including an array at the top
	 * level.
	 */
	public static JSONObject parse(String JsonContent) throws JSONException {
		return new JSONObject(JsonContent);
	}
	
	/**
	 * Gson reports malformed input through its own unchecked exceptions, not JSONException.
	 */
	public static <T> T parseAsObject(String JsonContent, Type typeOf) throws JSONException {
		Gson parser = new Gson();
		return parser.fromJson(JsonContent, typeOf);
	}
}
