/*
 * Stand-in for Firebase's instance id result (com.google.firebase:firebase-iid): the token given
 * by the FirebaseInstanceId stand-in.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
