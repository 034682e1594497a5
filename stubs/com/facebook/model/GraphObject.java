// Stand-in for Facebook SDK 3's GraphObject (a sign-in service, not served): a Graph answer's JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String name) {
        return json.opt(name);
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
