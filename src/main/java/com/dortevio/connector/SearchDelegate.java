/*
 * Callbacks through which SearchConnector reports connection, login, camera and close events as
 * text and complete replies as byte lists.
 */
package com.dortevio.connector;

import android.content.ContentValues;

import java.util.ArrayList;

public interface SearchDelegate {

	public void receiveData(StreamType type, String value);
	public void receiveData(StreamType type, ArrayList<Byte> data, SearchConnector connector);
	
	public void receiveData(StreamType type, ArrayList<Byte> data, ContentValues site);
	public void receiveData(StreamType type, String value, ContentValues site);
	public void receiveData(StreamType type, String value, SearchConnector connector);
}
