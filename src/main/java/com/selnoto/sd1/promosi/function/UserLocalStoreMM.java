/*
 * Keeps the user's email and a logged-in flag in the private "userDetails" SharedPreferences file,
 * and rebuilds a UserMM from them only while that flag is true.
 */
package com.selnoto.sd1.promosi.function;

import android.content.Context;
import android.content.SharedPreferences;

public class UserLocalStoreMM {
    public static final String SP_NAME = "userDetails";
    SharedPreferences userLocalDatabase;

    public UserLocalStoreMM(Context context) {
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void storeUserData(UserMM user) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("mail", user.email);
        // Dropping "password" here means a later getLoggedInUser reads it back as "".
        spEditor.remove("password");
        spEditor.commit();
    }

    public void setUserLoggedIn(boolean loggedIn) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("loggedIn", loggedIn);
        spEditor.commit();
    }

    public void clearUserData() {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // This also removes "loggedIn", so getLoggedInUser returns null afterwards.
        spEditor.clear();
        spEditor.commit();
    }

    public UserMM getLoggedInUser() {
        if (!userLocalDatabase.getBoolean("loggedIn", false)) {
            return null;
        }

        String mail = userLocalDatabase.getString("mail", "");
        String password = userLocalDatabase.getString("password", "");
        // The two-argument constructor takes (kodemember, password), so the stored "mail" value
        // lands in kodemember and email stays "".
        UserMM storedUser = new UserMM(mail, password);
        return storedUser;
    }
}
