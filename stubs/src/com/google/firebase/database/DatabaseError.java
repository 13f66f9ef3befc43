// Stand-in for Firebase Realtime Database's DatabaseError, not the real one.
package com.google.firebase.database;

public class DatabaseError {
}
