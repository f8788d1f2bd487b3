/*
 * Turns a Serializable object into a single-line Base64 string and back, so objects can be kept in
 * string-only stores such as SPUtils preferences.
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
 * 对象序列化为 Base64 字符串, 及反序列化
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(obj);
        // Closing flushes the object stream's buffered data into bos, and reading the bytes before
        // this could miss data.
        out.close();
        // NO_WRAP keeps the encoded result on one line, with no line breaks.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String str) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // A class missing at read time is rethrown as IOException, so callers handle one
            // checked exception type.
            throw new IOException(e);
        } finally {
            // The stream is closed whether readObject succeeds or throws.
            in.close();
        }
    }
}
