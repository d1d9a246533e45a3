// Stand-in for the car protocol library's GalReceiver (the library cannot be had): the phone's end
// of the car link. startTransport runs a FrameIoController over the given transport, introduces
// the phone with its PhoneInfo, and starts the reader and writer threads. Each send call queues
// one frame for the writer: a 4-byte header (channel, flags, 16-bit big-endian payload length),
// then the payload, whose first two bytes name the message. Incoming frames are kept in
// incomingFrames. The end of the transport, or an I/O error, reaches
// AppMessageListener.onDisconnected once.
package com.car.autolink.module.protocal.eightthree.project;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import nodes.BlobNode;
import projection.ChannelHandler;
import projection.FrameIoController;
import projection.FrameTransport;
import projection.Transport;

public class GalReceiver implements FrameTransport
{
	public static final int CONTROL_CHANNEL = 0;
	public static final int MSG_PHONE_INFO = 1;
	public static final int MSG_SIZE_CHANGE = 2;
	public static final int MSG_MEDIA_START = 3;
	public static final int MSG_ORIENTATION = 4;
	public static final int MSG_BLUETOOTH_ADDRESS = 5;
	public static final int MSG_BYEBYE_REQUEST = 6;
	public static final int MSG_READ_REQUEST = 7;
	public static final int MSG_CHECK_RESULT = 8;
	public static final int MSG_SCREEN_RESOLUTION = 9;

	/** Queued to wake the writer thread when the transport ends. */
	private static final byte[] END = new byte[0];

	public static class PhoneInfo
	{
		public final String manufacturer;
		public final String model;
		public final String version;
		public final String name;
		public final int width;
		public final int height;

		public PhoneInfo(String manufacturer, String model, String version, String name, int width, int height)
		{
			this.manufacturer = manufacturer;
			this.model = model;
			this.version = version;
			this.name = name;
			this.width = width;
			this.height = height;
		}
	}

	public interface AppMessageListener
	{
		void onByeByeResponse();
		void onByeByeRequest(int reason);
		void onAutoRotationRequest(boolean enable);
		void onUnrecoverableError(int errorType);
		void onVersionCallback(short major, short minor);
		void onDisconnected();
		void onCarInfoCallback(String platform, String carManufacturer, String carName, String modelID, String serialNum, String carSystemVersion, String homeAppPath, String deviceName, String uniqueID, String carBtModuleMac, String uniqueArea, int accessoryInfoBitmap);
	}

	public final PhoneInfo phoneInfo;
	public final AppMessageListener listener;
	/** The vendor extension service of the session, kept for the native side. */
	public final ChannelHandler vendorChannel;
	public final LinkedBlockingQueue<byte[]> outgoingFrames = new LinkedBlockingQueue<>();
	public final List<byte[]> incomingFrames = Collections.synchronizedList(new ArrayList<>());
	public FrameIoController io;
	private final AtomicBoolean disconnected = new AtomicBoolean(false);

	public GalReceiver(PhoneInfo info, AppMessageListener listener, ChannelHandler vendorChannel)
	{
		this.phoneInfo = info;
		this.listener = listener;
		this.vendorChannel = vendorChannel;
	}

	public void startTransport(Transport transport)
	{
		FrameIoController controller = new FrameIoController(this);
		controller.transport = transport;
		this.io = controller;
		PhoneInfo info = this.phoneInfo;
		send(MSG_PHONE_INFO, info.manufacturer, info.model, info.version, info.name, info.width, info.height);
		controller.readerThread.start();
		controller.writerThread.start();
	}

	/**
	 * Closes the transport and lets the writer thread end.
	 */
	public void stop()
	{
		FrameIoController controller = this.io;
		if (controller != null) {
			controller.close();
		}
		this.outgoingFrames.offer(END);
	}

	/**
	 * Drops the frames still queued or kept.
	 */
	public void destroy()
	{
		this.io = null;
		this.outgoingFrames.clear();
		this.outgoingFrames.offer(END);
		this.incomingFrames.clear();
	}

	public void nativeSendSizeChange(int mode, int value)
	{
		send(MSG_SIZE_CHANGE, mode, value);
	}

	public void nativeSendMediaStart(boolean start)
	{
		send(MSG_MEDIA_START, start);
	}

	public void nativeSendScreenOrientationNotifi(int orientation, int rotation)
	{
		send(MSG_ORIENTATION, orientation, rotation);
	}

	public void nativeSendBluetoothAddress(String address)
	{
		send(MSG_BLUETOOTH_ADDRESS, address);
	}

	public void nativeSendByeByeRequest(int reason)
	{
		send(MSG_BYEBYE_REQUEST, reason);
	}

	/**
	 * Asks for the value at the request's count, under its label.
	 */
	public void sendReadRequest(BlobNode request)
	{
		send(MSG_READ_REQUEST, request.label, request.values[request.count]);
	}

	public void checkResult()
	{
		send(MSG_CHECK_RESULT);
	}

	public void nativeSendScreenResolutionNotification(int width, int height, boolean landscape)
	{
		send(MSG_SCREEN_RESOLUTION, width, height, landscape);
	}

	/**
	 * Queues one control frame: the message number, then each value (int as 4 bytes, long as 8,
	 * boolean as 1, String as 2-byte length and UTF-8 bytes, null as length 0xFFFF), big-endian.
	 */
	private void send(int message, Object... values)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeShort(message);
			for (Object value : values) {
				if (value instanceof Integer) {
					out.writeInt((Integer) value);
				} else if (value instanceof Long) {
					out.writeLong((Long) value);
				} else if (value instanceof Boolean) {
					out.writeBoolean((Boolean) value);
				} else if (value == null) {
					out.writeShort(0xFFFF);
				} else {
					out.writeUTF((String) value);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		this.outgoingFrames.offer(frame(CONTROL_CHANNEL, 0, bytes.toByteArray()));
	}

	/**
	 * A frame of the link: channel, flags, payload length (big-endian, at most 65535), payload.
	 */
	public static byte[] frame(int channel, int flags, byte[] payload)
	{
		if (payload.length > 0xFFFF) {
			throw new IllegalArgumentException("payload of " + payload.length + " bytes does not fit a frame");
		}
		byte[] frame = new byte[4 + payload.length];
		frame[0] = (byte) channel;
		frame[1] = (byte) flags;
		frame[2] = (byte) (payload.length >> 8);
		frame[3] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 4, payload.length);
		return frame;
	}

	@Override
	public int dequeueOutgoingFrame(byte[] out)
	{
		byte[] frame;
		try {
			frame = this.outgoingFrames.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return 0;
		}
		if (frame == END) {
			return 0;
		}
		System.arraycopy(frame, 0, out, 0, frame.length);
		return frame.length;
	}

	@Override
	public void enqueueIncomingFrame(byte[] buf, int totalLen)
	{
		this.incomingFrames.add(Arrays.copyOf(buf, totalLen));
	}

	@Override
	public void onIoError()
	{
		this.outgoingFrames.offer(END);
		disconnect();
	}

	@Override
	public void readerTerminated()
	{
		disconnect();
	}

	/** Tells the app once that the link has ended. */
	private void disconnect()
	{
		if (!this.disconnected.getAndSet(true)) {
			this.listener.onDisconnected();
		}
	}

	/**
	 * The payload length from the header the reader has read (headerLength bytes, at least 4).
	 */
	@Override
	public int getFrameSizeToRead(byte[] frame, int headerLength)
	{
		if (headerLength < 4) {
			return -1;
		}
		return ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
	}
}
