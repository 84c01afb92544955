package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a Sadad service category; Serializable because it is passed in fragment arguments.
 */
public class ServiceCategory implements Serializable {

    /**
     * With no serialVersionUID declared, Java computes one from the class, so changing its fields
     * changes the serialized form.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
