/*
 * Round-trips an object through Java serialization and Base64 without line breaks, so deserialize
 * accepts only strings in the form serialize produces.
 */
package com.telvolio.webapp.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a string (Java serialization, Base64) that fits in shared
 * preferences, and back.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream's buffer into bytes; taking the array before this
        // could miss the last written data.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        // A string that is not valid Base64 makes decode throw IllegalArgumentException, which is
        // not among the declared exceptions.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
