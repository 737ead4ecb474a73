/*
 * The Send values name requests and double as the connector's state, choosing the read mode and
 * parsing branch. Besides these, the connector reports StreamClose, StreamNoAuth, StreamLoginError
 * and StreamCameraError.
 */
package com.dortevio.connector;

public enum StreamType {
	
	// Send
	StreamSendFirst,
	StreamSendLogin,
	StreamSendCamera,
	StreamSendCameraOnly,
	/**
	 * Only this value makes the receive loop read decoded characters instead of raw bytes.
	 */
	StreamSendName,
	StreamSendLive,
	StreamSendTime,
	StreamSendTimeOnly,
	StreamSendSearch,
	StreamSendSearchOnly,
	StreamSendDay,
	StreamSendHour,
	StreamSendMinute,
	StreamSendTimeCamera,
	
	// Receive
	StreamReceiveFirst,
	StreamReceiveLogin,
	StreamReceiveCamera,
	StreamReceiveCameraOnly,
	StreamReceiveName,
	StreamReceiveLive,
	StreamReceiveTime,
	StreamReceiveTimeOnly,
	StreamReceiveSearch,
	StreamReceiveSearchOnly,
	StreamReceiveDay,
	StreamReceiveHour,
	StreamReceiveMinute,
	StreamReceiveTimeCamera,
	
	// Receive Error
	StreamReceiveLoginError,
	StreamReceiveCameraError,
	StreamReceiveNameError,
	StreamReceiveLiveError,
	StreamReceiveTimeError,
	StreamReceiveSerarhError,
	StreamReceiveDayError,
	StreamReceiveHourError,
	StreamReceiveMinuteError,
	StreamReceiveTimeCameraError,
	
	StreamOpen,
	StreamClose,
	StreamNo,
	StreamNoAuth,
	
	StreamLoginError,
	StreamCameraError
}
