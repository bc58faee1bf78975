/*
 * Keeps a player ID, nick and pub counters in record store "Code" and talks to the score server
 * over HTTP on a background thread. start loads saved state and runs a new instance. run posts ID,
 * score, nick and counters and reads back an optional new pub blob (stored in record store "run"),
 * a message, a player ID and a rank table. It then saves state and reports a message type to
 * GameApp if it is still current. Pub data comes from "run" or the bundled /pub.dat; recordView
 * and tryAction bump the view and action counts.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class ScoreReporter implements Runnable
{
	/**
	 * Only this instance's result reaches GameApp, so replacing or clearing it silences older
	 * threads.
	 */
	public static ScoreReporter current;
	/**
	 * Null until loadState first runs, which also marks the saved state as read.
	 */
	public static String serverUrl;
	public static long playerId;
	public static String nick;
	public static long score;

	public static String message;
	public static String jarUrl;

	public static long pubId;
	public static long pubView;
	public static long pubAction;

    /**
     * First rankSplit rows are top places; later rows are numbered from rankTotal and rankOffset.
     */
    public static long rankSplit;
    public static long rankTotal;
    public static long rankOffset;
    public static String[][] rankTable;

	public static String pubName;
	public static String pubText;
	public static String smsAddress;
	public static String smsText;
	public static String platformUrl;
	public static String pubNote;
	public static byte[] pubImage;
	public static byte[] pubKey;

    /**
     * True once pub data is parsed; cleared when a new blob arrives.
     */
    static public boolean loaded;

	public static boolean sendSms(String address, String text)
	{
		MessageConnection mc = null;
		try {
			String url = "sms://" + address;
			mc = (MessageConnection) Connector.open(url);
			TextMessage message = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setAddress(url);
			message.setPayloadText(text);
			mc.send(message);
			mc.close();
			return true;
		} catch (Throwable e) {
			try { mc.close(); } catch (Throwable e2) {}
		}
		return false;
	}

	public static void start(String nick, long score)
	{
		// The saved state is read before the new name, which it would otherwise replace.
		loadState();
		if (nick != null) ScoreReporter.nick = nick;
		ScoreReporter.score = score;
		current = new ScoreReporter();
		new Thread(current).start();
	}

    /**
     * msgType is 3 by default, 2 with a non-empty message, 0 when the server returns ID -1, and 1
     * after an exception.
     */
    public final void run() {
        loadState();
        int msgType = 3;

        try {
            StringBuffer sb = new StringBuffer();

            HttpConnection con = (HttpConnection) Connector.open(serverUrl, Connector.READ_WRITE, true);
            con.setRequestMethod(HttpConnection.POST);

            DataOutputStream o = con.openDataOutputStream();
            // writeUTF adds a two-byte length; fields are newline-separated, followed by a fixed
            // trailing literal.
            o.writeUTF(sb
                    .append("ID=").append(playerId).append('\n')
                    .append("score=").append(score).append('\n')
                    .append("nick=").append(nick).append('\n')
                    .append("pubId=").append(pubId).append('\n')
                    .append("pubView=").append(pubView).append('\n')
                    .append("pubAction=").append(pubAction).append('\n')
                    .append("url=").append(jarUrl).append('\n')
                    .append("пока")
                    .toString()
            );

            DataInputStream in = con.openDataInputStream();
            // After a 100 status, bytes are read until a line of exactly two chars, the blank CR
            // LF line.
            if (con.getResponseCode() == 100) {
                // skip the interim response lines up to the empty one
                sb = new StringBuffer();
                while (true) {
                    int b = in.read();
                    if (b < 0) break;
                    sb.append((char) b);
                    if (b == '\n') {
                        if (sb.length() == 2) {
                            break;
                        } else
                        sb = new StringBuffer();
                    }
                }
            }

            // Reply: short length and pub blob, UTF message, long ID, and unless the ID is -1:
            // split, size, total, offset, then one UTF name and UTF score per row.
            int len = in.readShort();
            // The counts have been sent, so they restart from zero.
            pubAction = pubView = 0;
            if (len > 0) {
                byte[] buf = new byte[len];
                in.readFully(buf);
                // pubId 0 and loaded false make the next loadPublicData parse the new blob.
                saveRecord(buf, "run");
                pubId = 0;
                loaded = false;
            }

            message = in.readUTF();
            if (message.length() > 0) msgType = 2;
            long newId = in.readLong();
            if (newId != -1) {
                playerId = newId;
                rankSplit = in.readLong();
                long rankSize = in.readLong();
                rankTotal = in.readLong();
                rankOffset = in.readLong();
                
                rankTable = new String[(int)rankSize][];
                for(int i = 0; i < rankSize; i++) {
                    String[] row = rankTable[i] = new String[3];
                    // Top rows are numbered i + 1; with rankTotal 100 and rankOffset 5, row 3 is
                    // place 99.
                    row[0] = "" + (i < rankSplit ? i+1 : rankTotal - rankOffset + i + 1);
                    row[1] = in.readUTF();
                    row[2] = in.readUTF();
                }
            } else {
                msgType = 0;
            }
            con.close();
        } catch (Exception e) {
            message = e.toString();
            msgType = 1;
        }

        // Saved on failure too, keeping counts that were not cleared.
        saveState();
        if(current==this) GameApp.onReportFinished(msgType);

    }

	public static void recordView()
	{
		// Read first, so that saving the count keeps the saved ID, name and counts.
		loadState();
		loadPublicData();
		pubView++;
		saveState();
	}

	/**
	 * An SMS address takes precedence, and its count rises only after a sent message. For the URL,
	 * the count is saved before the request, and the MIDlet exits when platformRequest returns
	 * true. An exception, such as unloaded pub data, gives false.
	 */
	public static boolean tryAction()
	{
		try {
			if (smsAddress.length() > 0) {
				if (sendSms(smsAddress, smsText)) {
					pubAction++;
					saveState();
					return true;
				}
			} else
			if (platformUrl.length() > 0) {
				pubAction++;
				saveState();
				if (GameApp.midlet.platformRequest(platformUrl)) {
					GameApp.midlet.notifyDestroyed();
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

    /**
     * Each store holds one record: it overwrites the record with ID getNextRecordID() - 1, or adds
     * the first one. The store is created if missing, and errors are ignored.
     */
    public static void saveRecord(byte[] buffer, String id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(id, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(rs.getNextRecordID() - 1, buffer, 0, buffer.length);
            } else {
                rs.addRecord(buffer, 0, buffer.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * Returns null when the store is missing, empty or unreadable.
     */
    public static byte[] loadRecord(String id)
    {
		try {
			RecordStore rs = RecordStore.openRecordStore(id, false);
			byte[] buffer = null;
			if (rs.getNumRecords() > 0)
				buffer = rs.getRecord(rs.getNextRecordID() - 1);
			rs.closeRecordStore();
			return buffer;
		} catch (Exception e) {
		}
		return null;
    }

    /**
     * Field order must match loadState; a null nick is written as the text "null".
     */
    public static void saveState()
	{
		try {
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			DataOutputStream s = new DataOutputStream(ba);
            s.writeLong(playerId);
			s.writeUTF("" + nick);
			s.writeLong(pubView);
			s.writeLong(pubAction);
			s.writeLong(pubId);
            saveRecord(ba.toByteArray(), "Code");
		} catch (Exception e) {
		}
	}

    /**
     * Only the first call reads; it sets serverUrl first, so a missing record still counts as
     * loaded.
     */
    public static void loadState()
	{
        if(serverUrl==null) {
            jarUrl = GameApp.midlet.getAppProperty("MIDlet-Jar-URL");
            serverUrl = GameApp.scoreServerUrl;
			try {
                byte[] buffer = loadRecord("Code");
                if (buffer == null || buffer.length <= 0) return;
                DataInputStream s = new DataInputStream(new ByteArrayInputStream(buffer));
                playerId = s.readLong();
                nick = s.readUTF();
                pubView = s.readLong();
                pubAction = s.readLong();
                pubId = s.readLong();
                s.close();
			} catch (Exception e) {
			}
		}
	}

    /**
     * Prefers the downloaded "run" record over the bundled resource. Two UTF fields are read and
     * skipped, and image and key are short-length-prefixed. On failure loaded stays false, so the
     * next call retries.
     */
    public static void loadPublicData()
    {
		if (!loaded) {
			DataInputStream s = null;
            try {
                byte[] buffer = loadRecord("run");
                if (buffer != null && buffer.length > 0)
                    s = new DataInputStream(new ByteArrayInputStream(buffer));
            }
            catch (Exception e) {}
			if (s == null) {
				try {
					InputStream is = GameApp.midlet.getClass().getResourceAsStream("/pub.dat");
					if (is != null) s = new DataInputStream(is);
				} catch (Exception e) {}
			}
			try {
				pubId = s.readLong();
				pubName = s.readUTF();
				pubText = s.readUTF();
				smsAddress = s.readUTF();
				smsText = s.readUTF();
				platformUrl = s.readUTF();
				s.readUTF();
				s.readUTF();
				pubNote = s.readUTF();
				pubImage = new byte[s.readShort()];
				if (pubImage.length > 0) s.readFully(pubImage);
				pubKey = new byte[s.readShort()];
				if (pubKey.length > 0) s.readFully(pubKey);
                s.close();
                // pubNote is blanked when neither an SMS address nor a platform URL is set.
                if (smsAddress.length() <= 0 && platformUrl.length() <= 0) pubNote = "";
                loaded = true;
			} catch (Exception e) {
			}
		}
	}

}
