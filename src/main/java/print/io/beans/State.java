/*
 * Represents one state or province entry with a name, a code and a count, where the count also
 * decides the country. loadStates builds the full list from a JSON raw resource, and filterStates
 * narrows it to US or Canadian entries. fromJsonString and toString convert a single entry through
 * JsonMapper.
 */
package print.io.beans;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;

import unnamed.AppException;
import unnamed.JsonMapper;
import unnamed.StringUtils;

public class State {
    private String name;
    private String code;
    private int count;

    /**
     * The default entry, which fromJsonString also returns when its input is empty or cannot be
     * mapped.
     */
    public State() {
        this.name = "Alabama";
        this.code = "AL";
        this.count = 0;
    }

    public State(String name, String code, int count) {
        super();
        this.name = name;
        this.code = code;
        this.count = count;
    }

    public State(JSONObject j) {
        count = j.optInt("count");
        name = j.optString("name");
        // The code is read from the "abbr" key. Missing keys give 0 and empty strings.
        code = j.optString("abbr");
    }

    /**
     * A null list gives an empty list, and so does a country code that is neither US nor CA.
     * Example: with "US", an entry with count 12 is kept and one with count 60 is dropped; with
     * "CA", the reverse happens.
     */
    public static List<State> filterStates(List<State> list, String countryCode) {
        List<State> outStates = new ArrayList<State>();
        if (list != null) {
            boolean isAmerica = CountryCode.US.equalsCode(countryCode);
            boolean isCanada = CountryCode.CA.equalsCode(countryCode);

            for (State s : list) {
                if (isAmerica && s.isAmerica()) {
                    outStates.add(s);
                } else if (isCanada && !s.isAmerica()) {
                    outStates.add(s);
                }
            }
        }
        return outStates;
    }

    public static State fromJsonString(String s) {
        if (StringUtils.isEmpty(s))
            return new State();
        try {
            return new JsonMapper().fromJson(s, State.class);
        } catch (AppException e) {
            return new State();
        }
    }

    public static ArrayList<State> loadStates(Context context) {
        // Reads the whole resource as UTF-8 text, 1024 chars at a time. A read error is only
        // logged, and parsing goes on with the text read so far.
        InputStream is = context.getResources().openRawResource(R.raw.states);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String jsonString = writer.toString();
        JSONObject jsonObject;
        ArrayList<State> states = null;
        // Returns null when the text is not valid JSON or has no "States" array. Array items that
        // are not objects are skipped.
        try {
            jsonObject = new JSONObject(jsonString);
            if (jsonObject == null)
                return null;
            JSONArray statesArray = jsonObject.optJSONArray("States");
            if (statesArray == null)
                return null;

            states = new ArrayList<State>(statesArray.length());
            for (int i = 0; i < statesArray.length(); i++) {
                JSONObject stateObj = statesArray.optJSONObject(i);
                if (stateObj != null) {
                    states.add(new State(stateObj));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return states;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    /**
     * An entry with count up to 50 counts as US; 51 and above counts as Canadian in filterStates.
     */
    public boolean isAmerica() {
        return count < 51 ? true : false;
    }

    /**
     * Returns the entry serialised by JsonMapper rather than a readable name.
     */
    @Override
    public String toString() {
        return new JsonMapper().toJson(this);
    }
}
