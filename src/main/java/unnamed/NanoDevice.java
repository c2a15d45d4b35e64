/*
 * Drives a USB device over one bulk IN and one bulk OUT endpoint and reports its events to a
 * single listener. A reader thread waits on queued IN requests and passes each packet to a message
 * handler, which dispatches it by command and status sub-command. Outbound bytes go through
 * sendRaw or sendOut. Handler messages are delivered by direct handleMessage calls, so packet
 * handling, its acknowledgements and its sleeps run on the reader thread or the caller's thread
 * rather than on a looper. Multi-packet messages put the reader into a receiving mode that buffers
 * bytes, verifies a checksum and drops sendRaw and sendPacket calls until it ends. Register
 * writes, register reads and firmware upload are chains in which each device reply triggers the
 * next request, and no reply is processed until startReader runs.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NanoDevice {
	
	/**
	 * Static, so it is shared by every instance, and each constructor call resets it to false.
	 */
	private static boolean debugEnabled;
	private static boolean debugRegisters;
	
	/**
	 * Only ever cleared in the code shown, by sendCommand.
	 */
	private boolean ackPending;
	/**
	 * Tells the sub-command 16 reply which read queue to pop: true after sendNextRead16, false
	 * after sendNextRead8.
	 */
	private boolean readingWide;
	private int maxPacketSize;
	/**
	 * Keeps requestImage from resending while a request is outstanding. It is cleared by a button
	 * status, by LEDs off, by the end of a long receive, or by stopImageRequest.
	 */
	boolean gettingImage;
	/**
	 * 0 means off. Otherwise it holds byte 9 of the "LEDs on" reply, and startGetImage only
	 * requests an image when it is 4.
	 */
	public byte ledState;
	/**
	 * Each queue holds "REG=..." strings. The head entry is the request in flight, and it is
	 * removed only when the device's matching reply arrives.
	 */
	private List<String> pendingReads16;
	private List<String> pendingReads8;
	private List<String> pendingWrites8;
	private List<String> pendingWrites16;
	
	/**
	 * Asset file name looked up under "firmware/" when the device confirms the start of a firmware
	 * upload.
	 */
	private String firmwareName;

	protected Context context;
	private NanoListener listener;

	private final UsbDeviceConnection connection;
	private final NanoMessageHandler receiver = new NanoMessageHandler(this);
	private final UsbReaderThread usbReader;
	/**
	 * Recycled IN-endpoint requests, guarded by its own monitor because the reader thread both
	 * adds and removes them.
	 */
	private final LinkedList<UsbRequest> requestPool = new LinkedList<UsbRequest>();
	private final UsbEndpoint outEndpoint;
	/**
	 * Its state field is compared with 3 to gate battery checks, and scheduleLedsOff sets it to 3.
	 */
	public NanoDeviceState status;

	private NanoDevice.BatteryHandler batteryHandler = new BatteryHandler(this);

	private final UsbEndpoint inEndpoint;

	public NanoDevice(UsbDeviceConnection connection, UsbInterface iface) {
		this.usbReader = new UsbReaderThread();
		this.connection = connection;
		// The state object is keyed by the connection's serial string.
		status = new NanoDeviceState(connection.getSerial());
		ledState = 0;
		UsbEndpoint foundMyInBlkEndpoint = null;
		UsbEndpoint foundMyOutBlkEndpoint = null;

		// If the interface has several bulk endpoints in one direction, the last one found wins.
		for (int i = 0; i < iface.getEndpointCount(); i++) {
			UsbEndpoint ep = iface.getEndpoint(i);
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
					foundMyOutBlkEndpoint = ep;
				} else {
					foundMyInBlkEndpoint = ep;
				}
			}
		}

		if (foundMyOutBlkEndpoint == null || foundMyInBlkEndpoint == null) {
			throw new IllegalArgumentException("not all endpoints found");
		}

		outEndpoint = foundMyOutBlkEndpoint;
		inEndpoint = foundMyInBlkEndpoint;
		// IN packets and the long-message buffer arithmetic are sized from the IN endpoint. OUT
		// packets take the OUT endpoint's own size.
		maxPacketSize = inEndpoint.getMaxPacketSize();
		debugEnabled = false;
	}

	/**
	 * Keeps only a weak reference to the device, so the repeating check stops on its own once the
	 * device is collected. It is created on the thread that builds the device, so that thread
	 * needs a Looper.
	 */
	private static class BatteryHandler extends Handler {
		private WeakReference<NanoDevice> owner;
		private boolean batteryCheckStarted;

		public BatteryHandler(NanoDevice device) {
			this.owner = new WeakReference<NanoDevice>(device);
		}

		/**
		 * Re-posts itself every 30 s while the flag is set. A tick that finds a long receive
		 * running, or a state other than 3, skips the check but still re-posts.
		 */
		private Runnable batteryRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "on run isBatteryCheckStarted is set to " + batteryCheckStarted);
					if (batteryCheckStarted) {
						NanoDevice device = owner.get();
						if (device != null) {
							if (!device.receiver.receiving && (device.status.state == 3)) {
								device.checkBattery();
							}
							postDelayed(batteryRunnable, 30000);
						}
					}
				}
				catch (Exception exc) {
					Diagnostics.log(Log.WARN, "NanoDevice", "Battery check failed", exc);
				}
			}
		};

		@Override
		public void handleMessage(Message msg) {
			// Message 1 arms the flag and runs the first check at once. Message 0 clears the flag
			// and removes the pending tick, so a tick already running will not re-post.
			switch (msg.what) {
			case 0:
				Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "We set isBatteryCheckStarted to false");
				batteryCheckStarted = false;
				removeCallbacks(batteryRunnable);
				break;

			case 1:
				Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "We set isBatteryCheckStarted to true");
				batteryCheckStarted = true;
				batteryRunnable.run();
				break;
			}
		}
	}

	/**
	 * The device's answer comes back as status sub-command 112 and reaches the listener as
	 * onBatteryLevel.
	 */
	public void checkBattery() {
		Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "We check Battery level");
		sendRaw(new byte[] { -16 });
	}

	/**
	 * Message codes: 2 handles one inbound packet, 7 starts a long receive, 8 ends it, and 3 sends
	 * bytes. Callers invoke handleMessage directly, so work runs on the calling thread.
	 */
	static class NanoMessageHandler extends Handler {

		/**
		 * ackCommand -1 means there is nothing to acknowledge when a long receive ends.
		 */
		byte ackCommand = 0;
		byte ackArg1 = 0;
		byte ackArg2 = 0;
		boolean receiving;
		private NanoDevice owner;
		/**
		 * Until this is set, the reader forwards only first packets and start-IDPS packets.
		 */
		boolean startIdpsReceived = false;
		private ByteBuffer firmwareBuffer;
		/**
		 * Counts packets, not bytes: it goes up by one per firmware chunk and returns to 0 once
		 * the upload ends.
		 */
		private int firmwareOffset = 0;
		private int firmwarePacketSize;
		/**
		 * First byte of the last payload sent through message 3. The reader uses it to pick how a
		 * following long message is treated.
		 */
		byte lastCommand;

		NanoMessageHandler(NanoDevice owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message inputMessage) {
			switch (inputMessage.what) {
			case 2:
				final UsbPacket packet = (UsbPacket) inputMessage.obj;

				Diagnostics.logIf(debugEnabled, Log.INFO, "NanoDevice", "We are treating message from nano");

				final byte command = packet.getCommand();

				switch (command) {

				case 65:
					// COLORCATCH
					switch (packet.getAckCommand()) {
					case 63:
						// sendFirmwareHeader sends command 63, so this ack is the point where the
						// listener learns the link is up.
						owner.notifyConnected();
						break;
					case 64:
						Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "Data session successfully closed");
						break;
					case 67:
						break;
					default:
						Diagnostics.logIf(debugEnabled, Log.WARN, "NanoDevice","Unknown returned command in colorcatch ack " + StringUtils.byteToHex(packet.getAckCommand()));
					}

					break;

				case 66:
					// STATUS
					final byte subCommand = packet.getSubCommand();
					// Every status packet is acknowledged with goingAvailable true before its
					// sub-command is handled, whatever that sub-command is.
					owner.sendCommand(packet.getCommand(), packet.getArg1(), packet.getArg2(), true);

					switch (subCommand) {

					// RAW PACKET
					case 0:
						if (owner.listener != null) {
							owner.listener.onPacketReceived(packet);
						}

						break;

					case 2:
						break;

					// REGISTER READ RESULT
					case 16:
						// Pops the queue the last read came from, then drains all 16-bit reads
						// before any 8-bit read.
						final List<String> pendingReads = owner.readingWide ? owner.pendingReads16 : owner.pendingReads8;
						Diagnostics.log(Log.VERBOSE, "NanoDevice", packet.getDescription());
						pendingReads.remove(0);

						if ((owner.pendingReads16 != null) && (!owner.pendingReads16.isEmpty())) {
							owner.sendNextRead16();
						}
						else if ((owner.pendingReads8 != null) && (!owner.pendingReads8.isEmpty())) {
							owner.sendNextRead8();
						}

						break;

					// REGISTER WRITE RESULT 16 & 8
					case 17:
					case 18:
						if (subCommand == 17) {
							// Pops the confirmed write. The 16-bit queue is emptied before the
							// 8-bit queue is started, and onRegistersChanged fires only after both
							// are empty.
							owner.pendingWrites16.remove(0);
						}
						else {
							owner.pendingWrites8.remove(0);
						}

						// Sleeps the calling thread, which for device replies is the reader
						// thread, so no reads are handled for 340 ms.
						owner.pause(340);

						if ((owner.pendingWrites16 != null) && (!owner.pendingWrites16.isEmpty())) {
							owner.sendNextWrite16();
						}
						else if ((owner.pendingWrites8 != null) && (!owner.pendingWrites8.isEmpty())) {
							owner.sendNextWrite8();
						}
						else {
							Diagnostics.logIf(debugRegisters, Log.VERBOSE, "NanoDevice", "no more register to set");
							if (owner.listener != null) {
								owner.listener.onRegistersChanged();
							}
						}

						break;

					// REGISTER CHANGE CONFIRMED
					case 19:
						owner.pause(340);
						Diagnostics.logIf(debugRegisters, Log.VERBOSE, "NanoDevice", "CMD_IN_CAM_REG_CHANGED_CONFIRM");
						if (owner.listener != null) {
							owner.listener.onRegistersChanged();
						}

						break;

					// BUTTON RESULT
					case 48:
						final byte buttonByte = packet.getStatusByte();
						Diagnostics.logIf(debugEnabled, Log.DEBUG, 
								"NanoDeviceButtonHandler", "Handler : Button status received - " + "bit 0 = " + getBit(buttonByte, 0) + " - bit 1 = " + getBit(buttonByte, 1));
						if (owner.listener != null) {
							// gettingImage is reset only when a listener is registered.
							owner.gettingImage = false;
							// Bit 0 is set while the button is held: the flag is true once it is released.
							owner.listener.onButtonStatus(getBit(buttonByte, 0) != 0 ? false : true);
						} else {
							Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "Unable to notify nanoListener from button status - listener is null");
						}
						break;

					// LEDS ARE ON
					case 33:
						Diagnostics.logIf(debugEnabled, Log.INFO, "NanoDevice", "Leds are on...");
						// Byte 9 of this reply becomes ledState. startGetImage treats 4 as ready
						// for an image.
						final byte status = packet.getByteAt(9);
						owner.ledState = status;
						owner.pause(500);
						if (owner.listener != null) {
							Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "... advice activity");
							owner.listener.onLedsOn();
						}

						break;

					// LEDS ARE OFF
					case 34:
						Diagnostics.logIf(debugEnabled, Log.INFO, "NanoDevice", "Leds are Off");
						owner.ledState = 0;
						owner.gettingImage = false;
						owner.pause(300);

						if (owner.listener != null) {
							Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "... advice activity");
							// The same onLedsOn callback is used as in case 33. ledState, now 0,
							// is what tells the listener the LEDs went off.
							owner.listener.onLedsOn();
						}

						break;

					// BATTERY RESULT
					case 112:
						Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "We received battery status");
						if (owner.listener != null) {
							// Widens the signed byte, so a raw -56 is reported as 200.
							owner.listener.onBatteryLevel(ColorImageUtils.toUnsigned(packet.getBatteryLevel()));
						}

						break;

					// EEPROM SEND CONFIRMED
					case 65:
						Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "We received EEPROM PACKET CONFIRM");

						// The buffer position marks the next unsent firmware byte. Once everything
						// is sent, command -62 asks the device to send its EEPROM back, and the
						// reader then runs the comparison for it (firmwareMode 1).
						if (firmwareBuffer.position() < firmwareBuffer.capacity()) {
							Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "Trying to send next firmware packet to nano");
							sendFirmwarePacket();
						}
						else {
							firmwareOffset = 0;
							Diagnostics.logIf(debugEnabled, Log.INFO, "NanoDevice", "All the firmware has been send to NANO - try to get EEPROM content");
							owner.sendRaw(new byte[] { -62 });
						}

						break;

					// EEPROM SEND START CONFIRMED
					case 64:
						// Chunk size chosen by the device; each chunk carries at most this many
						// firmware bytes.
						firmwarePacketSize = packet.getPacketSize();
						Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "Packet size for firmware update is = " + firmwarePacketSize);
						try {
							Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "Trying to open firmware at path :firmware/" + owner.firmwareName);
							InputStream is = ColorcatchApplication.getAppContext().getAssets().open("firmware/" + owner.firmwareName);
							ByteArrayOutputStream fileStream = new ByteArrayOutputStream();
							byte[] buffer = new byte[512];
							int bytesRead;
							// Reads the whole asset into memory in 512-byte pieces. The wrapped
							// buffer starts at position 0, so the first chunk begins at byte 0.
							while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
								fileStream.write(buffer, 0, bytesRead);
							}
							Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "Buffer size is : " + fileStream.size());

							is.close();
							firmwareBuffer = ByteBuffer.wrap(fileStream.toByteArray());
							fileStream.flush();
							fileStream.close();

							sendFirmwarePacket();

						} catch (IOException e) {
							// On a read failure nothing is sent, so the upload chain stops here.
							Diagnostics.log(Log.ERROR, "NanoDevice", "Error occured when sending firmware to NANO", e);
						}
						break;

					default:
						Diagnostics.logIf(debugEnabled, Log.WARN, "NanoDevice", "Unknown returned command in data transfert " + StringUtils.byteToHex(subCommand));
						break;
					}

					break;

				case -18:
					final UsbPacket readAck = new UsbPacket(5);
					readAck.fillAck();
					owner.usbReader.sendOut(readAck);
					break;

				case 17:
					final UsbPacket ackPacket = new UsbPacket(9);
					// Echoes the request's two argument bytes in a command 18 reply, then starts
					// the handshake with sendFirmwareHeader.
					ackPacket.setCommand((byte) 18, packet.getArg1(), packet.getArg2(), new byte[] { -1, -7 });
					owner.usbReader.sendOut(ackPacket);
					owner.sendFirmwareHeader();
					break;

				// START IDPS
				case 56:
					Diagnostics.logIf(debugEnabled, Log.INFO, "NanoDevice", "We set startIDPSReceived to true");
					// Opens the reader's gate for normal traffic; the reply echoes the request's
					// arguments.
					startIdpsReceived = true;
					final UsbPacket ackRunMode = new UsbPacket(9);
					ackRunMode.setCommand((byte) 2, packet.getArg1(), packet.getArg2(), new byte[] { (byte) 0x80, 56 });
					owner.usbReader.sendOut(ackRunMode);
					break;

				default:
					Diagnostics.logIf(debugEnabled, Log.WARN, "NanoDevice", "Unknown command " + StringUtils.byteToHex(command));
				}

				break;
			case 7:
				Diagnostics.logIf(debugEnabled, Log.INFO, "NanoDevice", "We set receiving datas to true");
				receiving = true;

				// Memorize last received command to acknowledge it at the end of transfer
				final UsbPacket longPacket = (UsbPacket) inputMessage.obj;
				// Keeps the opening packet's command and arguments so the reader can acknowledge
				// the whole transfer when the trailer packet arrives.
				if (longPacket != null) {
					ackCommand = longPacket.getCommand();
					ackArg1 = longPacket.getArg1();
					ackArg2 = longPacket.getArg2();
				}
				else {
					ackCommand = -1;
				}
				break;
			case 8:
				ackCommand = -1;
				Diagnostics.logIf(debugEnabled, Log.INFO, "NanoDevice", "We set receiving datas to false");
				receiving = false;
				owner.gettingImage = false;

				if (owner.listener != null) {
					// arg1 0 means the checksum passed, and the listener gets the reader's buffer
					// itself. Any other value delivers null.
					if (inputMessage.arg1 == 0) {
						owner.listener.onEepromReceived(owner.usbReader.eepromBuffer);
					}
					else {
						owner.listener.onEepromReceived(null);
					}
				}
				break;
			case 3:
				final byte[] datas = (byte[]) inputMessage.obj;
				final UsbPacket writePacket = new UsbPacket(owner.outEndpoint.getMaxPacketSize());
				// datas must hold at least one byte. The first byte is stored before sending so
				// that the reply to -125 or -62 can be told apart.
				lastCommand = datas[0];
				Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "MSG_WRITE : Last nano command = " + StringUtils.byteToHex(lastCommand));
				writePacket.setCommand((byte) 67, datas);
				owner.usbReader.sendOut(writePacket);
				Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "After msg write");
				break;
			}
		}

		/**
		 * Builds the chunk -63, packet index low byte, packet index high byte, then the data. For
		 * a 1000-byte file and a size of 256, it sends indexes 0 to 3, and the last chunk carries
		 * 232 bytes (235 in total).
		 */
		private void sendFirmwarePacket() {
			final int remaining = firmwareBuffer.capacity()-firmwareBuffer.position();
			final int bytesToTransfer = Math.min(remaining, firmwarePacketSize);
			final byte[] datas = new byte[bytesToTransfer + 3];
			datas[0] = -63;
			datas[1] = (byte) ((firmwareOffset >> 0) & 0xFF);
			datas[2] = (byte) ((firmwareOffset >> 8) & 0xFF);
			firmwareOffset++;
			Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "mDataBuffer capacity = " + firmwareBuffer.capacity() + 
					" -- actualPosition = " + firmwareBuffer.position() + " -- size = " + firmwarePacketSize +
					" -- datas array size = " + datas.length);

			for (int i = 3; i < datas.length; i++) {
				datas[i] = firmwareBuffer.get();
			}

			owner.sendRaw(datas);
		}

		private boolean eepromMatches(byte[] eepromDatas) {
			// Zero-pads or truncates the received bytes to the firmware length, so only that
			// prefix is compared. With 1000 firmware bytes and a 4096-byte EEPROM, bytes 1000
			// onward are ignored.
			final byte[] eepromData = Arrays.copyOf(eepromDatas, firmwareBuffer.capacity());
			if (Arrays.equals(eepromData, firmwareBuffer.array())) {
				return true;
			}

			return false;
		}
	}

	private class UsbReaderThread extends Thread {

		/**
		 * Holds the body of the current long message, sized from its header.
		 */
		private ByteBuffer eepromBuffer;
		/**
		 * The single packet object whose read is queued again after every completed IN request.
		 */
		private UsbPacket outPacket;
		/**
		 * Guarded by this thread object's monitor, the same one stop() and sendOut lock.
		 */
		boolean stopped;
		/**
		 * 0 hands the long message to the listener; 1 compares it with the uploaded firmware. It
		 * keeps its old value if the last command was neither -125 nor -62.
		 */
		private int firmwareMode;

		@Override
		public void run() {

			// Waits 1 s before the first read is queued.
			pause(1000);

			// Schedule inital read
			outPacket = new UsbPacket(maxPacketSize);
			outPacket.queue(acquireRequest());

			eepromBuffer = null;

			final Checksum checkSummer = new Checksum();

			while (true) {
				synchronized (this) {
					if (stopped) {
						return;
					}
				}

				// Wait for server to complete.
				final UsbRequest request = connection.requestWait();
				if (request == null) {
					break;
				}

				// Determine endpoint and process result.
				final UsbPacket packet = (UsbPacket) request.getClientData();
				UsbEndpoint endpoint = request.getEndpoint();
				if (endpoint == inEndpoint) {

					if (receiver.startIdpsReceived) {

						if (receiver.receiving) { // If nano is receiving long message

							// A full-size packet is appended only while it still fits. Once the
							// position is past capacity minus the packet size, the current packet
							// is taken as the trailer. For 4096 bytes in 64-byte packets, packets
							// 1 to 64 fill the buffer and packet 65 is the trailer.
							if (eepromBuffer.position() > (eepromBuffer.capacity() - maxPacketSize)) {

								// unprioritize thread
								setPriority(Thread.NORM_PRIORITY);

								if (receiver.ackCommand != -1) {
									Diagnostics.logIf(debugEnabled, Log.INFO,"NanoDevice",
											"We acked datas received -- dataBuffer position = " + eepromBuffer.position());

									// Acknowledges the command remembered at the start of the
									// transfer, then clears it so it is not acknowledged twice.
									sendCommand(receiver.ackCommand, receiver.ackArg1, receiver.ackArg2, true);
									receiver.ackCommand = -1;
								}
								
								final Message msg = Message.obtain(receiver, 8);
								final byte calculatedChecksum = (byte) checkSummer.getValue();
								Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "Computed checksum = " + StringUtils.byteToHex(calculatedChecksum) + " -- checksum in msg = " + StringUtils.byteToHex(packet.getByteAt(1)));
								Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "Validation byte = " + StringUtils.byteToHex(packet.getByteAt(0)));
								Diagnostics.logIf(debugEnabled, Log.INFO, "NanoDevice", "currentMessage = " + packet.getMessage());
								// The trailer passes when byte 0 is 0 and byte 1 equals the low
								// byte of the running checksum.
								if ((calculatedChecksum == packet.getByteAt(1)) && (packet.getByteAt(0) == 0)) {
									
									if (firmwareMode == 0) {
										msg.arg1 = 0;
										receiver.handleMessage(msg);
									}
									else if (firmwareMode == 1) {
										if (receiver.eepromMatches(eepromBuffer.array())) {
											Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "The eeprom content is equivalent to sent firmware");
										}
										else {
											Diagnostics.logIf(debugEnabled, Log.WARN, "NanoDevice", "The eeprom content is not equivalent to sent firmware");
										}
										// In firmware mode the receive ends here without message
										// 8, so the listener is not called and gettingImage is not
										// reset.
										receiver.receiving = false;
									}
								}
								else {
									Diagnostics.logIf(debugEnabled, Log.WARN, "NanoDevice", "***************************************");
									Diagnostics.logIf(debugEnabled, Log.WARN, "NanoDevice", "* Checksum failed or bad transmission *");
									Diagnostics.logIf(debugEnabled, Log.WARN, "NanoDevice", "***************************************");

									if (firmwareMode == 0) {
										msg.arg1 = 1;
										receiver.handleMessage(msg);
									}
								}

							}
							else {
								// Else the device is sending long string command
								final byte[] buffer = packet.toBytes();
								checkSummer.update(buffer, 0, buffer.length);
								eepromBuffer.put(buffer);
							}

						}
						else if (packet.isFirstPacket()) {

							if (packet.isLong()) {
								Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "IN 2 : long command = " + packet.toString() + " with dataSize = " + (packet.getDataSize() + 2));

								final int messageSize = packet.getDataSize();

								// Long command mode on
								if (messageSize > 250) {
									checkSummer.reset();
									byte[] bytes = packet.toBytes();
									checkSummer.update(bytes, 1, bytes.length);
									eepromBuffer = ByteBuffer.allocate(messageSize);

									if (receiver.lastCommand == -125) {
										firmwareMode = 0;
									}
									else if (receiver.lastCommand == -62) {
										firmwareMode = 1;
									}

									final Message msg = Message.obtain(receiver, 7);
									msg.obj = packet;
									receiver.handleMessage(msg);

									// prioritize thread
									setPriority(Thread.MAX_PRIORITY);
								}
							}
							else {
								Diagnostics.logIf(debugEnabled, Log.INFO, "NanoDevice", "IN 2 : command = " + packet.toString());
								Diagnostics.logIf(debugEnabled, Log.INFO, "NanoDevice", " -- Last nano command = " + StringUtils.byteToHex(receiver.lastCommand));
								// Short first packets go straight to the handler on this thread.
								sendPacket(packet);
							}

						}
					}
					// If start IDPS message has not been received yet
					else if (packet.isFirstPacket() || packet.isStartIdps()){
						Diagnostics.logIf(debugEnabled, Log.WARN, "NanoDevice", "IN 2 : startIdps not received - command = " + packet.toString());
						sendPacket(packet);
					}

					// Return the request to the pool
					synchronized (requestPool) {
						if (request != null) {
							requestPool.add(request);
						}
					}
					// Queue the next read on the same endpoint
					outPacket.queue(acquireRequest());
				}
				else if (endpoint == outEndpoint) {
					Diagnostics.log(Log.VERBOSE, "NanoDevice", "OUT : command = " + packet.toString());
				}
			}
		}

		/**
		 * Serialised on the thread's monitor and sent synchronously with a 1 s timeout. Any
		 * non-negative count, even one shorter than the data, counts as success.
		 */
		public boolean sendOut(UsbPacket packet) {
			// Send outbound request, must be sequential.
			synchronized (this) {
				int bytesSent = 0;

				Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "Out Request client data set");
				byte[] datas = packet.toBytes();
				Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "Out message -- " + toHex(datas));
				bytesSent = connection.bulkTransfer(outEndpoint, datas, datas.length, 1000);
				Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "Out bulk transfer result = " + bytesSent);

				if (bytesSent >= 0) {
					return true;
				}

				Diagnostics.logIf(debugEnabled, Log.ERROR, "NanoDevice", "Out request failed");
				return false;
			}
		}
	}

	/**
	 * For example, (0x12, 0xAB) gives "REG=0x0012 00AB". The next* methods strip "REG=" and "0x"
	 * before parsing it as hex.
	 */
	public static String formatRegister(int registerHex, int valueHex) {
		return String.format(Locale.US, "REG=0x%04x %04X", registerHex, valueHex);
	}
	
	/**
	 * Sends -112, register low byte, register high byte, width 8. The queue head stays in place
	 * until the sub-command 16 reply pops it.
	 */
	private void sendNextRead8() {
		if ((pendingReads8 != null) && (!pendingReads8.isEmpty())) {
			readingWide = false;

			final byte[] requestDatas = new byte[4];
			final String regString = pendingReads8.get(0);
			final int registerHex = Integer.parseInt(regString.replace("REG=", "").replace("0x", "").trim(), 16);
			requestDatas[0] = -112;
			requestDatas[1] = (byte) ((registerHex >> 0) & 0xFF);

			// The length test applies to the whole queued string, so a prefixed entry such as
			// "REG=0x0012" always takes the high byte.
			if (regString.length() < 3) {
				requestDatas[2] = 0;
			}
			else {
				requestDatas[2] = (byte) ((registerHex >> 8) & 0xFF);
			}

			requestDatas[3] = 8;

			sendRaw(requestDatas);
		}
	}

	private void sendNextRead16() {
		if ((pendingReads16 != null) && (!pendingReads16.isEmpty())) {
			readingWide = true;

			final byte[] requestDatas = new byte[4];
			final String regString = pendingReads16.get(0);
			final int registerHex = Integer.parseInt(regString.replace("REG=", "").replace("0x", "").trim(), 16);
			requestDatas[0] = -112;
			requestDatas[1] = (byte) ((registerHex >> 0) & 0xFF);

			if (regString.length() < 3) {
				requestDatas[2] = 0;
			}
			else {
				requestDatas[2] = (byte) ((registerHex >> 8) & 0xFF);
			}

			requestDatas[3] = 16;

			sendRaw(requestDatas);
		}
	}

	/**
	 * Entries must read "register value" separated by one space, with the value in bare hex
	 * digits. A missing value or a "0x" prefix on it throws. The head stays queued until
	 * sub-command 17 confirms it.
	 */
	private void sendNextWrite16() {
		if ((pendingWrites16 != null) && (pendingWrites16.size() > 0)) {

			final String message = pendingWrites16.get(0);
			final String[] tokens = message.split(" ");

			Diagnostics.logIf(debugRegisters, Log.VERBOSE, "NanoDevice", String.format("Register 16 bits %s to set to %s", tokens[0], tokens[1]));

			final byte[] requestDatas = new byte[2];
			final byte[] hexDatas = new byte[2];

			final int registerHex = Integer.parseInt(tokens[0].replace("REG=", "").replace("0x", "").trim(), 16);
			final int value = Integer.parseInt(tokens[1], 16);

			// First byte is register address
			requestDatas[0] = (byte) ((registerHex >> 0) & 0xFF);

			// Second byte might be 00
			if (tokens[0].length() < 3) {
				requestDatas[1] = 0;
			}
			else {
				requestDatas[1] = (byte) ((registerHex >> 8) & 0xFF);
			}

			// Third & fourth bytes are value
			hexDatas[0] = (byte) ((value >> 0) & 0xFF);

			// Fourth byte might be 00
			if (tokens[1].length() < 3) {
				hexDatas[1] = 0;
			}
			else {
				hexDatas[1] = (byte) ((value >> 8) & 0xFF);
			}

			// Low bytes go first. Tracing "REG=0x0012 00AB" gives -111, 0x12, 0x00, 0xAB, 0x00.
			final byte[] datas = new byte[5];
			datas[0] = -111;
			datas[1] = requestDatas[0];
			datas[2] = requestDatas[1];
			datas[3] = hexDatas[0];
			datas[4] = hexDatas[1];

			// The bytes go out through the application-wide controller object's sendRaw.
			ColorcatchApplication.getInstance().usbController.sendRaw(datas);
		}
	}

	private void sendNextWrite8() {
		if ((pendingWrites8 != null) && (pendingWrites8.size() > 0)) {

			final String message = pendingWrites8.get(0);
			final String[] tokens = message.split(" ");

			Diagnostics.logIf(debugRegisters, Log.VERBOSE, "NanoDevice", String.format("Register 8 bits %s to set to %s", tokens[0], tokens[1]));

			final byte[] requestDatas = new byte[2];
			final byte[] hexDatas = new byte[1];

			final int registerHex = Integer.parseInt(tokens[0].replace("REG=", "").replace("0x", "").trim(), 16);
			final int value = Integer.parseInt(tokens[1], 16);

			// First byte is register address
			requestDatas[0] = (byte) ((registerHex >> 0) & 0xFF);

			// Second byte might be 00
			if (tokens[0].length() < 3) {
				requestDatas[1] = 0;
			}
			else {
				requestDatas[1] = (byte) ((registerHex >> 8) & 0xFF);
			}

			// Third byte is value
			hexDatas[0] = (byte) ((value >> 0) & 0xFF);

			final byte[] datas = new byte[4];
			datas[0] = -110;
			datas[1] = requestDatas[0];
			datas[2] = requestDatas[1];
			datas[3] = hexDatas[0];

			ColorcatchApplication.getInstance().usbController.sendRaw(datas);
		}
	}

	/**
	 * Sent with sendOut directly, so it goes out even during a long receive, which sendRaw would
	 * refuse.
	 */
	private void sendFirmwareHeader() {
		final UsbPacket packet = new UsbPacket(outEndpoint.getMaxPacketSize());
		packet.setCommand((byte) 63, new byte[] { 1 });
		usbReader.sendOut(packet);
	}

	/**
	 * A null context changes nothing. Clearing takes effect only for the same context object that
	 * registered, so one screen leaving cannot remove another screen's listener.
	 */
	public void setListener(Context context, NanoListener listener) {
		if (context != null) {
			String localClassName = context.getClass().getSimpleName();
			if (listener != null) {
				Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "We set "
						+ listener.getClass().getSimpleName() + " as NanoListener from activity " + localClassName);
				this.context = context;
				this.listener = listener;
			} else {
				Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "We set Nano listener to null from activity " + localClassName);
				if (this.context == context) {
					this.listener = null;
				}
			}
		}
	}

	/**
	 * Joins the hex of each byte with no separator.
	 */
	static String toHex(byte[] datas) {
		StringBuilder builder = new StringBuilder();
		for (byte data : datas) {
			builder.append(StringUtils.byteToHex(data));
		}
		return builder.toString();
	}

	/**
	 * Bytes offered during a long receive are dropped rather than queued, and the caller is not
	 * told.
	 */
	public void sendRaw(byte[] datas) {
		if (!receiver.receiving) {
			Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "We can send datas to nano -- it is not receiving datas");
			final Message messageRequest = Message.obtain(receiver, 3);
			messageRequest.obj = datas;
			receiver.handleMessage(messageRequest);
		} else {
			Diagnostics.logIf(debugEnabled, Log.WARN, "NanoDevice", "Can't send datas to nano, it is receiving datas");
		}
	}

	/**
	 * Opens a data session with command 64 and payload 1. The device's ack of 64 is only logged by
	 * the handler.
	 */
	public void sendDataSessionStart() {
		final UsbPacket packet = new UsbPacket(outEndpoint.getMaxPacketSize());
		packet.setCommand((byte) 64, new byte[] { 1 });
		usbReader.sendOut(packet);
	}

	/**
	 * Sends a 9-byte command 2 carrying the arguments, then 0x00 (or 0x0F when goingAvailable is
	 * false), then the acknowledged command. The 200 ms transfer result is ignored.
	 */
	private void sendCommand(byte baseCommand, byte arg1, byte arg2, boolean goingAvailable) {
		final UsbPacket packet = new UsbPacket(9);
		packet.setCommand((byte) 2, arg1, arg2, new byte[] { goingAvailable ? (byte) 0x00 : (byte) 0x0F, baseCommand });
		Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "OUT : command acked - " + packet.toString());

		final byte[] buffer = packet.toBytes();
		connection.bulkTransfer(outEndpoint, buffer, buffer.length, 200);

		if (ackPending) {
			ackPending = false;
		}
	}

	private void sendPacket(UsbPacket packet) {
		// Dropped while a long receive is running.
		if (!receiver.receiving) {
			final Message msg = Message.obtain(receiver, 2);
			msg.obj = packet;
			receiver.handleMessage(msg);
		}
	}

	/**
	 * Start reading data from USB.
	 */
	public void startReader() {
		// Thread.start may only be called once, so calling this again, even after stop, throws
		// IllegalThreadStateException.
		usbReader.start();
	}

	/**
	 * Start battery status check
	 */
	public void startBatteryCheck() {
		// Requires status state 3. Message 1 runs on the battery handler's looper, so the first
		// check happens there and not in this call.
		if (!batteryHandler.batteryCheckStarted && (status.state == 3)) {
			Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "++++++++++ We start Nano battery status check ++++++++++");
			batteryHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Get a NANO image
	 */
	public void startGetImage() {
		// LEDs at 4 request the image now. LEDs at 0 are switched on with 4, and the reply updates
		// ledState for a later call. Any other value does nothing.
		if (ledState == 4) {
			Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "startGetImage - leds are on, we try to get image");
			requestImage();
		}
		else if (ledState == 0){
			Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "startGetImage - leds are off, we try to set them on");
			setLedsOn((byte) 4);
		}
	}
	
	/**
	 * Stop reading data from USB and battery check
	 */
	public void stop() {
		// Shares the reader's monitor, so the flag change is seen on the reader's next loop pass.
		synchronized (usbReader) {
			usbReader.stopped = true;

			if (listener != null) {
				listener.onConnectionChanged(false);
			}

			stopBatteryCheck();
		}
	}

	/**
	 * Stop battery status check
	 */
	public void stopBatteryCheck() {
		if (batteryHandler != null) {
			Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "---------- We stop Nano battery status check ----------");
			batteryHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Blocks the calling thread. An interrupt only prints a stack trace, and the thread's
	 * interrupt status is left cleared.
	 */
	private void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bits 0 to 7 are meaningful. For example, getBit(0x05, 2) is 1 and getBit(0x05, 1) is 0.
	 */
	public static int getBit(byte datas, int bitNumber) {
		return (datas >> bitNumber) & 1;
	}

	/**
	 * New requests are always bound to the IN endpoint, so pooled requests serve only reads.
	 */
	private UsbRequest acquireRequest() {
		// Provide a free request if there is one, or allocate a new
		// one if necessary.
		UsbRequest result = null;

		synchronized (requestPool) {
			if (requestPool.isEmpty()) {
				result = new UsbRequest();
				Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice", "Init in EndPoint");
				result.initialize(connection, inEndpoint);
			} else {
				result = requestPool.removeFirst();
			}
		}

		return result;
	}
	
	/**
	 * Polls every 500 ms, starting after 500 ms. It sends LEDs off on the first tick that finds no
	 * long receive. After 21 busy ticks (about 10.5 s) it gives up, logging an error only if this
	 * device is still the application's controller. Each call creates its own Timer thread.
	 */
	public void scheduleLedsOff() {
		status.state = 3;
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			int ticks = 0;
			@Override
			public void run() {
				if (!receiver.receiving) {
					setLedsOff();
					timer.cancel();
				}
				else {
					ticks++;
					if (ticks > 20) {
						timer.cancel();
						if (ColorcatchApplication.getInstance().usbController != null && ColorcatchApplication.getInstance().usbController == NanoDevice.this) {
							Diagnostics.log(Log.ERROR, "NanoDevice", "Unable to set leds off - timeout",
									new Throwable("Unable to set leds off - timeout - isGettingDatas status = " + receiver.receiving), true);
						}
					}
				}
			}
		}, 500, 500);
	}	

	private void notifyConnected() {
		if (listener != null) {
			Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "We notify listener that usb is connected");
			listener.onConnectionChanged(true);
		} else {
			Diagnostics.logIf(debugEnabled, Log.DEBUG, "NanoDevice",
					"We can't notify listener that usb is connected, because listener is null");
		}
	}
	
	/**
	 * Get a NANO image
	 */
	public void requestImage() {
		// The flag is set before sending, so a request that sendRaw drops still blocks further
		// requests until something clears it.
		if (!gettingImage) {
			Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "Trying to get Image");
			gettingImage = true;
			sendRaw(new byte[] { -125 });
		}
	}

	/** Ends the pending image request, so that the next requestImage asks the device again. */
	public void stopImageRequest() {
		gettingImage = false;
	}

	
	public void setLedsOn(byte value) {
		Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "We set Leds on ");
		// Command -95 followed by the level byte. The device's reply arrives as sub-command 33.
		sendRaw(new byte[] { -95, value});
	}
	
	public void setLedsOff() {
		Diagnostics.logIf(debugEnabled, Log.VERBOSE, "NanoDevice", "We set Leds off ");
		sendRaw(new byte[] { -94 });
	}
	
	/**
	 * Set a 16 bit register
	 * 
	 * @param register Register to set
	 * @param value Value to set in register (16 bits)
	 */
	public void setRegister16(int register, int value) {
		// Replaces any queued 16-bit writes with this single entry, dropping writes not yet sent.
		if (pendingWrites16 == null) {
			pendingWrites16 = new ArrayList<String>();
		}
		else {
			pendingWrites16.clear();
		}
		
		final String msg = String.format(Locale.US, "REG=0x%04X %04X", register, value);
		pendingWrites16.add(msg);
		sendNextWrite16();
	}
	
	/**
	 * Set Nano registers through the 16 bit write queue
	 * 
	 * @param registers List of registers and values to set
	 */
	public void setRegisters8(List<String> registers) {
		if (pendingWrites16 == null) {
			pendingWrites16 = new ArrayList<String>();
		}
		else {
			pendingWrites16.clear();
		}
		
		// Each entry must follow the "REG=0x.... ...." form of formatRegister. An empty list sends
		// nothing, so onRegistersChanged is never called.
		pendingWrites16.addAll(registers);
		sendNextWrite16();
	}

	/**
	 * Callbacks run on whichever thread triggered them: the reader thread for device replies and
	 * the caller's thread for stop. onEepromReceived receives the reader's own buffer, not a copy.
	 */
	public interface NanoListener {
		public void onPacketReceived(UsbPacket packet);

		public void onEepromReceived(ByteBuffer buffer);

		public void onConnectionChanged(boolean connected);

		public void onButtonStatus(boolean pressed);

		public void onBatteryLevel(int level);

		public void onLedsOn();
		
		public void onRegistersChanged();
	}
}
