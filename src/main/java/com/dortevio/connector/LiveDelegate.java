/*
 * LiveConnector reports parsed replies here: text results, or live frame bytes with their site.
 */
package com.dortevio.connector;

import android.content.ContentValues;

import java.util.ArrayList;

public interface LiveDelegate {

    void receiveData(StreamType type, String body, LiveConnector connector);
    void receiveData(StreamType type, ArrayList<Byte> body, ContentValues site, LiveConnector connector);
}
