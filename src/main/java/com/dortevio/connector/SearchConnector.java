/*
 * Opens a TCP connection to the first entry of siteList on a background thread, sends fixed
 * 46-byte command packets, and passes each reply to the delegate. sendData stores the request type
 * in streamType before writing. The receive loop reads that field to choose between
 * decoded-character and raw-byte reads and to pick the parsing branch. Callers must set siteList
 * and delegate before connect. For time-based requests they must also set timeValues first.
 * StreamSendTimeCamera must precede hour or minute requests because it fills camera.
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

public class SearchConnector {
	
	Context mContext;
	public SearchDelegate delegate;
	/**
	 * Supplies the "year", "month", "day", "hour", "min" and "second" strings copied into time,
	 * day, hour and minute packets.
	 */
	public ContentValues timeValues;
	/**
	 * Entry 0 gives the address, port, userId and userPw at connect. Each entry's "camera" integer
	 * marks a slot in the camera packet.
	 */
	public ArrayList<ContentValues> siteList;
	/**
	 * Set by StreamSendTimeCamera and handed back to the delegate with each complete time or
	 * search reply.
	 */
	public ContentValues curSite;
	
	public Socket socket;
	public StreamType streamType;
	InputStream input;
	OutputStream out;
	BufferedReader reader; 
	
	/**
	 * True once the seven-digit length at characters 32 to 38 of the current reply has been
	 * parsed. It resets after each reply is delivered.
	 */
	Boolean lengthParsed = false;
	byte[] receiveByteData = new byte[2048];
	char[] receiveCharData = new char[2048];
	/**
	 * Raw reply bytes kept across reads until header plus body are complete.
	 */
	ArrayList<Byte> imageData = new ArrayList<Byte>();
	/**
	 * Text copy of received data, whose first three characters are compared with reply codes.
	 */
	StringBuilder receiveData = new StringBuilder();
	int imgLength = 0; // 이미지 길이
	/**
	 * Count of valid entries from the last read, or -1 at end of stream.
	 */
	int byteLength = 0;
	public int curCamera = 0;
	
	char[] userId;
	char[] userPw;
	public char mode = '1';
	public char speed = '0';
	
	Thread receiveThread;
	
	char[] year;
	char[] month;
	char[] day;
	char[] hour;
	char[] min;
	char[] second;
	/**
	 * Two digit characters written at packet bytes 16 and 17 by hour and minute requests.
	 */
	char[] camera;
	
	String address = "";
	Integer port = 0;
	
	/**
	 * The context is used only to read the system locale that picks the reply charset.
	 */
	public SearchConnector(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns at once. The thread named "T1" connects, then loops reading. Results reach the
	 * caller only through the delegate.
	 */
	public void connect() {
		receiveThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					// With an empty list, address and port keep their current values.
					if(siteList.size() > 0) {
						ContentValues v = siteList.get(0);
						address = v.getAsString("address");
						port = v.getAsInteger("port");
						userId = v.getAsString("userId").toCharArray();
						userPw = v.getAsString("userPw").toCharArray();
						
						// getAsString and getAsInteger return null for a missing key. The
						// fallbacks keep the InetSocketAddress constructor from failing on a null
						// port.
						if (address == null) {
							address = "";
						}
						if (port == null) {
							port = 0;
						}
					}

					socket = new Socket();
					InetSocketAddress add = new InetSocketAddress(address, port);
					// A timeout after 3000 ms throws into the catch below, which reports
					// StreamClose. Clearing socket there skips the read loop.
					socket.connect(add, 3000);
					if (socket != null) {
						input = socket.getInputStream();
						
						// A Korean system locale decodes character reads as EUC-KR. Any other
						// locale uses ISO-8859-1, which maps each byte to one character.
						Locale systemLocale = mContext.getResources().getConfiguration().locale;
					    if (systemLocale.getLanguage().equals("ko")) {
					    	 reader = new BufferedReader(new InputStreamReader(input, "EUC-KR"));
					     } else {
					    	 reader = new BufferedReader(new InputStreamReader(input, "ISO-8859-1"));
					     }
						
						out = socket.getOutputStream();
					}
					// Makes the first loop pass report a successful connection before any read.
					streamType = StreamType.StreamSendFirst;
				} catch (Exception e) {
					e.printStackTrace();
					receiveEvent(StreamType.StreamClose);
					socket = null;
				}

				try {
					// Runs until end of stream or an exception clears socket. Closing the input
					// stream in close() makes a blocked read fail and ends the loop this way.
					while (socket != null) {
						// 현재 스트림 연결만 되고 아무것도 보내지 않았을 때
						if (socket.isConnected() && streamType == StreamType.StreamSendName) {
						}
						// Reports the connection again on each pass until sendData changes
						// streamType.
						if (socket.isConnected() && streamType == StreamType.StreamSendFirst) {
							receiveData(streamType);
						}
						// 섬네일 요청을 보냈을 때는 문자 단위로 읽는다
						if (streamType == StreamType.StreamSendName) {
							byteLength = reader.read(receiveCharData);
						} else {
							byteLength = input.read(receiveByteData);
						}
						
						// The receiveData call below still runs but appends nothing, because its
						// loops need a positive count.
						if (byteLength == -1) {
							receiveEvent(StreamType.StreamClose);
							socket = null;
						}

						// The bytes are parsed with whatever request type was sent most recently.
						receiveData(streamType);
					}
				} catch (Exception e) {
					receiveEvent(StreamType.StreamClose);
					socket = null;
				}
			}
		}, "T1");

		receiveThread.start();
	}
	
	// Stream close
	public void close() {
		try {
			if (input != null) {
				input.close();
			}
			if (out != null) {
				out.close();
			}
			receiveThread.interrupt();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bytes 0 and 1 are always 'N' and 'M', and byte 2 names the command group. Per-type fields
	 * follow, and the unused bytes stay zero. Any exception is printed and nothing is sent.
	 */
	public void sendData(StreamType type) {
		try {
			byte[] data = new byte[46];
			for (int i = 0; i < 46; i++) {
				data[i] = 0;
			}
			// Set before the write, so a reply can never arrive while the old type is still in
			// place.
			this.streamType = type;

			switch (type) {
				// 로그인 하겠다고 패킷(사이트의 아이디와 패스워드 보내기)
				case StreamSendLogin:
					Log.d("Test", "StreamSendLogin");
					
					data[0] = 'N';
					data[1] = 'M';
					data[2] = '0';
					
					// userId fills bytes 6 to 25 and userPw bytes 26 to 45. Each is cut at 20
					// characters and zero-padded if shorter, and each char keeps only its low 8
					// bits.
					for (int i = 0; i < userId.length && i < 20; i++) {
						data[6 + i] = (byte) userId[i];
					}
					
					for (int i = 0; i < userPw.length && i < 20; i++) {
						data[26 + i] = (byte) userPw[i];
					}
					break;
				// 현재 카메라 설정값 요청하는 패킷
				case StreamSendCamera:
				case StreamSendCameraOnly:
					Log.d("Test", "StreamSendCamera");
					
					data[0] = 'N';
					data[1] = 'M';
					data[2] = '1';
					
					// A site with camera number N sets byte 6 + N to '1', so camera 2 marks byte
					// 8. This holds while 6 + N stays below 46.
					for (int i = 0; i < siteList.size(); i++) {
						ContentValues value = siteList.get(i);
	
						int cam = value.getAsInteger("camera");
						data[6 + cam] = '1';
					}
					break;
				// 섬네일 요청 패킷
				case StreamSendName:
					Log.d("Test", "StreamSendName");
					
					data[0] = 'N';
					data[1] = 'M';
					data[2] = '2';
					data[3] = '3';
					data[4] = '9';
					data[5] = '9';
					break;
				case StreamSendTime:
				case StreamSendTimeOnly:			
					// Layout: byte 6 '1', year at 7 to 10, month 11 to 12, day 13 to 14, hour 15
					// to 16, minute 17 to 18, second 19 to 20. An empty day, hour, minute or
					// second string leaves zeros.
					data[0] = 'N';
					data[1] = 'M';
					data[2] = '2';
					data[3] = '1';
					data[4] = '1';
					data[5] = '0';				
					data[6] = '1';	
					
					// A missing key makes getAsString return null. The call on it then throws, the
					// exception is caught, and no packet is written.
					year = timeValues.getAsString("year").toCharArray();
					data[7] = (byte) year[0];
					data[8] = (byte) year[1];
					data[9] = (byte) year[2];
					data[10] = (byte) year[3];
					
					month = timeValues.getAsString("month").toCharArray();
					data[11] = (byte) month[0];
					data[12] = (byte) month[1];
					
					day = timeValues.getAsString("day").toCharArray();
					if(day.length > 0) {
						data[13] = (byte) day[0];
						data[14] = (byte) day[1];
					}
					
					hour = timeValues.getAsString("hour").toCharArray();
					if(hour.length > 0) {
						data[15] = (byte) hour[0];
						data[16] = (byte) hour[1];
					}
					
					min = timeValues.getAsString("min").toCharArray();
					if(min.length > 0) {
						data[17] = (byte) min[0];
						data[18] = (byte) min[1];
					}
					
					second = timeValues.getAsString("second").toCharArray();
					if(second != null && second.length > 0) {
						data[19] = (byte) second[0];
						data[20] = (byte) second[1];
					}
					break;		
				case StreamSendSearch:
				case StreamSendSearchOnly:
					data[0] = 'N';
					data[1] = 'M';
					data[2] = '2';
					data[3] = '1';
					data[4] = (byte) mode;
					data[5] = (byte) speed;
					data[6] = '0';
					
					Log.d("Test", "mode" + mode);
					Log.d("Test", "speed" + speed);
					break;
				case StreamSendDay:
					// Carries only the year at 6 to 9 and the month at 10 to 11.
					data[0] = 'N';
					data[1] = 'M';
					data[2] = '2';
					data[3] = '4';
					data[4] = '0';
					data[5] = '0';				
									
					year = timeValues.getAsString("year").toCharArray();
					data[6] = (byte) year[0];
					data[7] = (byte) year[1];
					data[8] = (byte) year[2];
					data[9] = (byte) year[3];
					
					month = timeValues.getAsString("month").toCharArray();
					data[10] = (byte) month[0];
					data[11] = (byte) month[1];
					
					break;
				case StreamSendHour:
					// Adds the day at 12 to 13 and the camera digits at 16 to 17. If no
					// StreamSendTimeCamera ran first, camera is null, the access throws, and
					// nothing is sent.
					data[0] = 'N';
					data[1] = 'M';
					data[2] = '2';
					data[3] = '5';
					data[4] = '0';
					data[5] = '0';				
									
					year = timeValues.getAsString("year").toCharArray();
					data[6] = (byte) year[0];
					data[7] = (byte) year[1];
					data[8] = (byte) year[2];
					data[9] = (byte) year[3];
					
					month = timeValues.getAsString("month").toCharArray();
					data[10] = (byte) month[0];
					data[11] = (byte) month[1];
					
					day = timeValues.getAsString("day").toCharArray();
					if(day.length > 0) {
						data[12] = (byte) day[0];
						data[13] = (byte) day[1];
					}
					
					
					data[16] = (byte) camera[0];
					data[17] = (byte) camera[1];
					
					break;
					
				case StreamSendMinute:
					// Like the hour packet, plus the hour at 14 to 15.
					data[0] = 'N';
					data[1] = 'M';
					data[2] = '2';
					data[3] = '6';
					data[4] = '0';
					data[5] = '0';				
									
					year = timeValues.getAsString("year").toCharArray();
					data[6] = (byte) year[0];
					data[7] = (byte) year[1];
					data[8] = (byte) year[2];
					data[9] = (byte) year[3];
					
					month = timeValues.getAsString("month").toCharArray();
					data[10] = (byte) month[0];
					data[11] = (byte) month[1];
					
					day = timeValues.getAsString("day").toCharArray();
					if(day.length > 0) {
						data[12] = (byte) day[0];
						data[13] = (byte) day[1];
					}
					
					hour = timeValues.getAsString("hour").toCharArray();
					if(hour.length > 0) {
						data[14] = (byte) hour[0];
						data[15] = (byte) hour[1];
					}
					
					data[16] = (byte) camera[0];
					data[17] = (byte) camera[1];					
					break;
				// Camera N marks byte 5 + N, one lower than the camera packet: camera 1 marks byte
				// 6. N - 1 is stored as two digits, so camera 1 gives "00".
				case StreamSendTimeCamera:
					data[0] = 'N';
					data[1] = 'M';
					data[2] = '1';
					
					curSite = siteList.get(0);
					data[5 + curSite.getAsInteger("camera")] = '1';
					
					camera = String.format("%02d", (curSite.getAsInteger("camera") - 1)).toCharArray();
										
					break;
				default:
					break;
				}

				// 명령 패킷을 스트림에 전송한다.
				if (out != null) {
					// Before the socket has connected out is null and nothing is written, yet
					// streamType has already changed.
					out.write(data, 0, 46);
					out.flush();
				}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 수신되는 이벤트
	public void receiveEvent(StreamType type) {
		switch (type) {
			case StreamClose:
				delegate.receiveData(type, "");
				break;
			default:
				break;
		}	
	}
	
	/**
	 * Appends the last read to the text buffer and takes its first three characters as the reply
	 * code. It then dispatches on the request type.
	 */
	public void receiveData(StreamType type) {
		try {
			
			if(type == StreamType.StreamSendName) {
				for (int i = 0; i < byteLength; i++) {
					receiveData.append(receiveCharData[i]);
				}
			} else {				
				for (int i = 0; i < byteLength; i++) {
					receiveData.append((char) receiveByteData[i]);
				}
			}
			
			String check = "";
			
			// With three or fewer characters buffered, check stays empty and every code comparison
			// fails.
			if(receiveData != null && receiveData.length() > 3) {
				check = receiveData.substring(0, 3);
			}
			
			switch(type) {
				case StreamSendFirst: {
					Log.d("Test", "소켓 접속 성공");
					
					delegate.receiveData(type, "");
					receiveData.delete(0, receiveData.length());
					break;
				}
				case StreamSendLogin: {
					// Only a reply starting "NM0" counts as a login. Clearing the whole buffer
					// afterwards assumes each such reply arrives in one read.
					if ("NM0".equals(check)) {
						Log.d("Test", "로그인 성공");
						
						delegate.receiveData(type, "");
					} else {
						Log.d("Test", "로그인 실패 " + check);
						
						delegate.receiveData(StreamType.StreamLoginError, "");	
					}
					receiveData.delete(0, receiveData.length());
					break;
				}
				case StreamSendCamera:
				case StreamSendCameraOnly: { // 카메라 설정값 받는곳
					if ("NM7".equals(check)) {
						Log.d("Test", "카메라 성공");
						delegate.receiveData(type, receiveData.toString());
					} else {
						Log.d("Test", "카메라 실패");
						delegate.receiveData(StreamType.StreamCameraError, "");
					}
					receiveData.delete(0, receiveData.length());
					break;
				}
				case StreamSendName: { // 섬네일 획득 요청
					if (!lengthParsed) {
						// With fewer than 39 characters buffered, substring throws and the outer
						// catch prints it. lengthParsed stays false, so parsing is retried after
						// the next read.
						String imgLengthStr = receiveData.toString().substring(32, 39);
						imgLength = Integer.parseInt(imgLengthStr);
						lengthParsed = true;
					}
					// the names follow the 46-char header, in the same read or a later one
					if (receiveData.length() > 46) {
						// Delivered as soon as the buffer passes 46 characters, whatever imgLength
						// says. The text after the header is turned back into bytes with the
						// default charset.
						byte[] bb = receiveData.substring(46).getBytes();
						for (int i = 0; i < bb.length; i++) {
							imageData.add(bb[i]);
						}
						delegate.receiveData(type, imageData, this);
						receiveData.delete(0, receiveData.length());
						imageData.clear();
						imgLength = 0;
						lengthParsed = false;
					}
					break;
				}
				case StreamSendTime:
				case StreamSendTimeOnly:
				case StreamSendSearch:
				case StreamSendSearchOnly:
				case StreamSendDay:
				case StreamSendHour:
				case StreamSendMinute: {
					// The same bytes go into both imageData and receiveData, so offsets in the two
					// stay aligned.
					for (int i = 0; i < byteLength; i++) {
						imageData.add(receiveByteData[i]);
					}
					
					// Compares the first five bytes of the buffer with "NM991".
					String authCheck = new String(receiveByteData, 0, 5);					
					
					if("NM991".equals(authCheck)) {
						delegate.receiveData(StreamType.StreamNoAuth, "");
						
					} else {						
						if (!lengthParsed) {
							try {
								// For example, "0001500" at characters 32 to 38 gives imgLength
								// 1500. Non-numeric digits make parseInt throw, and the catch
								// drops every buffer.
								if(receiveData.toString().length() > 39) {
									String imgLengthStr = receiveData.toString().substring(32, 39);
									imgLength = Integer.parseInt(imgLengthStr);
									lengthParsed = true;
								}
							} catch (Exception e) {
								receiveData.delete(0, receiveData.length());
								imageData.clear();
								imgLength = 0;
								lengthParsed = false;
							}
							
							Log.d("Test", "name2:");
						}
						
						// A reply is complete at 46 header bytes plus imgLength body bytes. With
						// imgLength 1500 it is delivered once 1546 bytes are held, and any bytes
						// beyond that stay buffered.
						if(imageData.size() >= 46 + imgLength ) {
							int end = 46 + imgLength;
							// A copy is handed over, so clearing the slice below leaves the
							// delegate's list intact.
							delegate.receiveData(type, new ArrayList<Byte>(imageData.subList(0, end)), curSite);
							// a read may also hold the start of the next reply: keep it and look at it again
							receiveData.delete(0, end);
							imageData.subList(0, end).clear();
							imgLength = 0;
							lengthParsed = false;
							byteLength = 0;
							// With byteLength at 0 the call appends nothing and re-parses the
							// leftover bytes. Recursion stops once what remains is incomplete.
							receiveData(type);
						}
					}
					
					break;
				}
				case StreamSendTimeCamera: {
					// "NM9" and any other code are both reported as StreamCameraError. Only the
					// log message differs.
					if ("NM7".equals(check)) {
						Log.d("Test", "카메라 성공");
						
						delegate.receiveData(type, receiveData.toString());
					} else if ("NM9".equals(check)) {
						delegate.receiveData(StreamType.StreamCameraError, "");
						Log.d("Test", "카메라 실패 1");
					
					} else {
						delegate.receiveData(StreamType.StreamCameraError, "");
						Log.d("Test", "카메라 실패");
					}
					
					receiveData.delete(0, receiveData.length());
					break;
				}
				default : {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

}
