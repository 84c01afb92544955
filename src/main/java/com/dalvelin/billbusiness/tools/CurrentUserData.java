/*
 * Reads the signed-in user and access token from Hawk, falling back to an empty User or empty
 * string.
 */
package com.dalvelin.billbusiness.tools;

import android.content.Context;

import com.dalvelin.billbusiness.models.User;
import com.dalvelin.billbusiness.tools.transformers.GsonTransformer;
import com.orhanobut.hawk.Hawk;

public class CurrentUserData {


    public static  User getCurrentUser(Context context){
        User user;
        if(Hawk.contains("user_data"))
        {
            // The stored value is turned back into text with toString and parsed as JSON into a
            // User.
            user = GsonTransformer.transform(Hawk.get("user_data").toString(),User.class);
        }else{
            user = new User();
        }
        return user;
    }

    public static String getUserAccessToken(){
        String token = "";
        if(Hawk.contains("token")){
            token = Hawk.get("token");
        }
        return token;
    }

}
