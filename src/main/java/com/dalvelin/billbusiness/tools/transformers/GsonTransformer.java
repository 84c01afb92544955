/*
 * Parses a JSON string into an instance of the given class with a fresh default Gson, logging the
 * target class name first.
 */
package com.dalvelin.billbusiness.tools.transformers;

import android.util.Log;

import com.google.gson.Gson;

public class GsonTransformer {

    private static final String TAG = "GsonTransformer";

    public static <T> T transform(String apiData, Class<T> modelClass){
        Log.d(TAG, "transform to: "+modelClass.getName());
        Gson g = new Gson();
        return g.fromJson(apiData, modelClass);
    }
}
