/*
 * Contract for reading a value from a decoder, writing one to an encoder, and exposing a
 * descriptor.
 */
package app.serialization.core;

import bm.d_2;

import com.google.android.material.datepicker.c_2;

import fm.i_2;

public interface Serializer {
    public Object deserialize(c_2 decoder);

    public void serialize(i_2 encoder, Object obj);

    public d_2 getDescriptor();
}
