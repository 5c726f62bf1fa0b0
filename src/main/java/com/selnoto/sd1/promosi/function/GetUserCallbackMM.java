/*
 * Callback that receives a user, a flag named lokal, and a second user.
 */
package com.selnoto.sd1.promosi.function;

public interface GetUserCallbackMM {
    public abstract void done(UserMM user, boolean lokal, UserMM temp);
}
