/*
 * Hands one value of type T to caller-supplied code through onCall.
 */
package com.sytaro.dragons.database;

public interface Callback<T> {
    void onCall(T value);
}
