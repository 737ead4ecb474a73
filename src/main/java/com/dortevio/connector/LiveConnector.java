/*
 * Connects over TCP to the first entry of the site list, sends fixed 46-byte request frames and
 * turns the replies into login results, camera status, camera names and live frames for a
 * LiveDelegate. connect() starts a reader thread that fills the shared buffers and byteLength,
 * then calls receiveData, which collects text in receiveData and raw bytes in imageData until a
 * reply is complete. The caller drives the exchange through sendData, whose streamType choice
 * decides how the next reply is parsed. A live request reads cameraStatus and cameraNameList, so
 * status and name replies have to arrive first. When the link drops, receiveEvent reconnects after
 * two seconds unless closed is true.
 */
package com.dortevio.connector;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LiveConnector {
    public Socket socket;
    public StreamType streamType;
    public LiveDelegate delegate;
    /**
     * One character per camera, taken from the 32 characters after the status reply header; "0" at
     * a position means no name is attached to that camera's site.
     */
    public String cameraStatus;
    /**
     * Names from the name reply split on '|', indexed by camera number minus one.
     */
    public String[] cameraNameList;
    public Boolean closed = false;

    ArrayList<ContentValues> siteList;
    public ArrayList<ContentValues> getSiteList() {
        return siteList;
    }

    public void setSiteList(ArrayList<ContentValues> siteList) {
        this.siteList = siteList;
    }

    Context mContext;
    /**
     * Filled by the reader thread and read by receiveData; only the first byteLength entries of
     * each array are valid.
     */
    byte[] receiveByteData = new byte[2048];
    char[] receiveCharData = new char[2048];
    /**
     * Raw bytes of the reply being assembled, header included.
     */
    ArrayList<Byte> imageData = new ArrayList<Byte>();
    OutputStream ous;
    InputStream in;
    BufferedReader reader;
    Thread receiveThread;
    ContentValues curSite;
    char[] camera;
    char[] userId, userPw;
    /**
     * Set once a reply's seven-digit length field (chars 32 to 38) has been parsed, and reset when
     * the reply is done.
     */
    Boolean lengthParsed = false;
    StringBuilder receiveData = new StringBuilder();
    int imgLength = 0;
    /**
     * Count returned by the last read, or -1 at end of stream.
     */
    int byteLength = 0;
    /**
     * Index into siteList of the next site to request live video for; it wraps to 0 past the end.
     */
    public int curCamera = 0;

    String address = "";
    Integer port = 0;

    Timer timer = new Timer();
    public LiveConnector(Context mContext){
        this.mContext = mContext;
    }
    /**
     * Each call starts a new thread named T1; reconnects from receiveEvent also come through here.
     */
    public void connect(){
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Only the first site supplies address, port and credentials; a missing userId
                    // or userPw throws and is handled as a failed connection.
                    if(siteList.size() > 0){
                        ContentValues v = siteList.get(0);
                        address = v.getAsString("address");
                        port = v.getAsInteger("port");
                        userId = v.getAsString("userId").toCharArray();
                        userPw = v.getAsString("userPw").toCharArray();
                        if(address == null){
                            address = "";
                        }
                        if(port == null ){
                            port = 0;
                        }
                    }
                    socket = new Socket();
                    InetSocketAddress add = new InetSocketAddress(address, port);
                    socket.connect(add, 3000);
                    if(socket != null) {
                        in = socket.getInputStream();
                        // Binary live replies are read from the raw stream, so a character reader
                        // is built for the other reply types.
                        if(streamType != StreamType.StreamSendLive) {
                            Locale systemLocale = mContext.getResources().getConfiguration().locale;

                            // For other locales ISO-8859-1 maps each byte to one char, which keeps
                            // header offsets equal to byte offsets.
                            if(systemLocale.getLanguage().equals("ko")){
                                reader = new BufferedReader(new InputStreamReader(in, "EUC-KR"));
                            } else {
                                reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
                            }
                        }
                        ous = socket.getOutputStream();
                    }
                    // This makes the loop's first pass report the connection before the first
                    // blocking read.
                    streamType = StreamType.StreamSendFirst;
                    Log.d("Test", "connect");
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("Test", "connect() Exception");
                    // A null socket skips the read loop and the thread ends, leaving receiveEvent
                    // to schedule a reconnect.
                    streamType = StreamType.StreamClose;
                    receiveEvent(streamType);
                    socket = null;
                }

                try{
                    while(socket != null){
                        // Until sendData changes streamType, each pass reports the connection to
                        // the delegate again.
                        if(socket.isConnected() && streamType == StreamType.StreamSendFirst) {
                            receiveData(streamType);
                        }
                        if(streamType == StreamType.StreamSendLive) {
                            byteLength = in.read(receiveByteData);
                        } else{
                            byteLength = reader.read(receiveCharData);
                        }
                        // receiveData still runs once after this with byteLength -1, so its copy
                        // loops append nothing.
                        if (byteLength == -1) {
                            streamType = StreamType.StreamClose;
                            receiveEvent(streamType);
                            socket = null;
                        }
                        receiveData(streamType);
                    }
                } catch (Exception e){
                    // Any read error, including streams closed by close(), ends the thread the
                    // same way as end of stream.
                    Log.d("Test", "run() : Exception");
                    streamType = StreamType.StreamClose;
                    receiveEvent(streamType);
                    socket = null;
                }
            }
        }, "T1");
        receiveThread.start();
    }
    /**
     * Closing the streams makes the blocked read throw; set closed to true first, otherwise
     * receiveEvent schedules a reconnect.
     */
    public void close(){
        try {
            if(in != null)in.close();
            if(ous != null)ous.close();
            receiveThread.interrupt();
            Log.d("Test", "close");
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Test", "close() Exception");
        }
    }
    public void sendData(StreamType type){
        try {
            byte[] data = new byte[46];
            int i;
            for (i = 0; i < data.length; i++) {
                data[i] = 0;
            }
            // The reader thread parses the reply through this type, so it is set before the
            // request is written.
            streamType = type;
            switch (type) {
                case StreamSendLogin:
                    Log.d("Test", "StreamSendLogin");
                    data[0] = 'N';
                    data[1] = 'M';
                    data[2] = '0';
                    // The id starts at byte 6 and the password at byte 26, each cut to 20 chars;
                    // the byte cast keeps only the low 8 bits of each char.
                    for (i = 0; i < userId.length && i < 20; i++) {
                        data[i + 6] = (byte) userId[i];
                    }
                    for (i = 0; i < userPw.length && i < 20; i++) {
                        data[i + 26] = (byte) userPw[i];
                    }
                    break;
                case StreamSendCamera: //camera status
                    Log.d("Test", "StreamSendCamera");
                    data[0] = 'N';
                    data[1] = 'M';
                    data[2] = '1';
                    // Bytes 6 to 37 are all '1', one per camera, matching the 32 status characters
                    // in the reply.
                    for (i = 0; i < 32; i++) {
                        data[i + 6] = '1';
                    }
                    break;
                case StreamSendName: //camera name
                    Log.d("Test", "StreamSendName");
                    data[0] = 'N';
                    data[1] = 'M';
                    data[2] = '2';
                    data[3] = '3';
                    data[4] = '9';
                    data[5] = '9';
                    break;
                case StreamSendLive:
                    data[0] = 'N';
                    data[1] = 'M';
                    data[2] = '2';
                    data[3] = '0';
                    // Each live request moves to the next site and cycles through them, e.g. with
                    // 3 sites curCamera 3 becomes 0.
                    if (curCamera >= siteList.size()) {
                        curCamera = 0;
                    }
                    curSite = siteList.get(curCamera);
                    int c = curSite.getAsInteger("camera");
                    // The site's camera number is 1-based and goes out as two 0-based digits at
                    // bytes 4 and 5, e.g. camera 5 becomes "04".
                    camera = String.format("%02d", (c - 1)).toCharArray();
                    // curSite keeps this status, and the camera's name when the status is not "0";
                    // it is passed to the delegate with the frame.
                    if (!cameraStatus.substring(c - 1, c).equals("0")){
                        curSite.put("status", cameraStatus.substring(c - 1, c));
                        curSite.put("cameraData", cameraNameList[c - 1]);
                    } else {
                        curSite.put("status", cameraStatus.substring(c - 1, c));
                    }
                    curCamera++;
                    for (int j = 0; j < camera.length; j++) {
                        data[j + 4] = (byte) camera[j];
                    }
                    break;
            }
            ous.write(data, 0, 46);
            ous.flush();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.d("Test", "UnknownHostException");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Test", "Exception : sendData()");
        }
    }
    /**
     * The camera digits come from the last live request; before any live request camera is null
     * and the exception is only logged.
     */
    public void sendPTZ(String type, String direction){
        try{
            byte[] data = new byte[46];
            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }
            char[] direct = direction.toCharArray();
            if(direction.length() == 2){
                data[0] = 'N';
                data[1] = 'M';
                data[2] = '2';
                data[3] = '2';
                data[4] = (byte)camera[0];
                data[5] = (byte)camera[1];
                data[6] = (byte)direct[0];
                data[7] = (byte)direct[1];
                data[8] = '0';
                // Byte 9 is '1' for START and '2' for STOP, and stays 0 for any other type.
                if (type.equals("START")) {
                    data[9] = '1';
                } else if (type.equals("STOP")) {
                    data[9] = '2';
                }
            }
            ous.write(data, 0, 46);
            ous.flush();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.d("Test", "UnknownHostException");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Test", "Exception : sendPTZ()");
        }
    }
    public void receiveEvent(StreamType type){
        switch (type){
            case StreamSendFirst: {
                Log.d("Test", "소켓 접속 성공");
                delegate.receiveData(StreamType.StreamReceiveFirst, "", this);
            }
            break;
            case StreamClose: {
                // Each reconnect runs connect() on the shared Timer 2000 ms later.
                if (closed == false) {
                    Log.d("Test", "소켓 접속 실패");
                    TimerTask task = new TimerTask() {
                        public void run() {
                            connect();
                        }
                    };
                    timer.schedule(task, 2000);
                } else {
                    timer.cancel();
                }
            }
            break;
        }
    }
    /**
     * Synchronized because the reader thread and the StreamSendFirst pass both enter here.
     */
    public synchronized void receiveData(StreamType type){
        try{
            int i;
            if(type != StreamType.StreamSendLive){
                for(i = 0; i < byteLength; i++){
                    receiveData.append(receiveCharData[i]);
                }
            } else {
                for(i = 0; i < byteLength; i++){
                    receiveData.append((char)receiveByteData[i]);
                }
            }

            String check = "";
            // check holds the reply's first three characters, or stays empty while 3 or fewer have
            // arrived.
            if (receiveData != null && receiveData.length() > 3) {
                check = receiveData.substring(0, 3);
            }

            switch (type){
                case StreamSendFirst:
                    Log.d("Test", "소켓 접속 성공");
                    delegate.receiveData(type, "", this);
                    receiveData.delete(0, receiveData.length());
                    break;
                case StreamSendLogin: //login
                    // A reply starting with "NM0" counts as a login; anything else goes to the
                    // delegate as StreamReceiveLoginError with the raw text.
                    if ("NM0".equals(check)) {
                        Log.d("Test", "로그인 성공");
                        this.delegate.receiveData(type, receiveData.toString(), this);
                    } else {
                        Log.d("Test", "로그인 실패 " +check);
                        this.delegate.receiveData(StreamType.StreamReceiveLoginError, receiveData.toString(), this);
                    }
                    receiveData.delete(0, receiveData.length());
                    break;

                case StreamSendCamera: //camera status
                    if ("NM7".equals(check)) {
                        Log.d("Test", "카메라 성공");
                        // If fewer than 35 characters have arrived, substring throws, the catch
                        // logs it, and the text stays buffered for the next read to extend.
                        cameraStatus = receiveData.substring(3, 35);
                        this.delegate.receiveData(type, "", this);
                    } else {
                        Log.d("Test", "카메라 실패");
                    }
                    receiveData.delete(0, receiveData.length());
                    break;

                case StreamSendName: { //camera name
                    if (!lengthParsed) {
                        // With fewer than 39 characters this throws, and the text is kept so the
                        // next read can try again.
                        String imgLengthStr = receiveData.toString().substring(32, 39);
                        imgLength = Integer.parseInt(imgLengthStr);
                        lengthParsed = true;
                    }
                    // the names follow the 46-char header, in the same read or a later one
                    if (receiveData.length() > 46) {
                        // The text after the header is re-encoded with the platform default
                        // charset before being decoded back into names.
                        byte[] bb = receiveData.substring(46).getBytes();

                        for (i = 0; i < bb.length; i++) {
                            imageData.add(bb[i]);
                        }

                        byte[] nameData = new byte[imageData.size()];
                        for (i = 0; i < imageData.size(); i++) {
                            nameData[i] = imageData.get(i).byteValue();
                        }

                        String name = new String(nameData);
                        Log.d("Test", "name:" + name);

                        cameraNameList = name.split("\\|");
                        this.delegate.receiveData(type, "", this);
                        receiveData.delete(0, receiveData.length());
                        imageData.clear();
                        imgLength = 0;
                        lengthParsed = false;
                        Log.d("Test", "네임 성공");
                    }
                    }break;
                case StreamSendLive:
                    // The same bytes also sit in receiveData as chars, so the header digits can be
                    // read as text.
                    for(i = 0; i < byteLength; i++){
                        imageData.add(receiveByteData[i]);
                    }
                    if(!lengthParsed){
                        // The length digits end at char 38, so at least 40 characters are needed
                        // before parsing.
                        if(receiveData.toString().length() > 39){
                            String imgLengthStr = receiveData.toString().substring(32, 39);
                            imgLength = Integer.parseInt(imgLengthStr);
                            lengthParsed = true;
                        }
                    }
                    // A frame is complete at 46 header bytes plus imgLength, e.g. imgLength 1000
                    // needs 1046 bytes; the whole buffer, header included, goes to the delegate
                    // and all buffers reset.
                    if(imageData.size() >= (46 + imgLength)){
                        this.delegate.receiveData(StreamType.StreamReceiveLive, imageData, curSite, this);
                        receiveData.delete(0, receiveData.length());
                        imageData.clear();
                        imgLength = 0;
                        lengthParsed = false;
                    }
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Test", "Exception : receiveData()");
        }
    }

}
