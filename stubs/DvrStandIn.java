/*
 * DVR stand-in. Not a recorder: a small TCP server in place of the camera recorder (a device)
 * that the app's LiveConnector and SearchConnector talk to, written from what they send and
 * parse. It listens on 127.0.0.1 only, one thread per connection. Every request is 46 bytes
 * starting with "NM"; a reply with a payload starts with a 46-byte header: [0,3) code, [3,5)
 * camera 00-31, [15,29) yyyyMMddHHmmss, [32,39) payload length in 7 digits.
 *
 * Its pictures are JPEGs it draws itself: one plain colour per camera with the camera's number and
 * the frame's time. Its recordings are a span of time, one frame a second for each camera.
 *
 *   java stubs/DvrStandIn.java PORT USER PASSWORD CAMERAS [--from yyyyMMddHHmmss] [--to yyyyMMddHHmmss] [--no-search]
 */
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.imageio.ImageIO;

public class DvrStandIn {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final int MAX_CHANNELS = 32;

    final int port;
    final String user;
    final String password;
    final int cameras;
    /** Cameras (from 1) whose live request answers "NM9": a channel without a picture. */
    public final Set<Integer> noPicture = Collections.synchronizedSet(new HashSet<Integer>());
    /** The recorded span, one frame a second for each camera. */
    public LocalDateTime recordFrom;
    public LocalDateTime recordTo;
    /** An account without search rights answers day, hour and minute lists with "NM991". */
    public boolean searchRights = true;
    /** Every PTZ command received, as "camera direction START|STOP". */
    public final List<String> ptzCommands = Collections.synchronizedList(new ArrayList<String>());

    ServerSocket server;

    public DvrStandIn(int port, String user, String password, int cameras) {
        this.port = port;
        this.user = user;
        this.password = password;
        this.cameras = cameras;
        recordTo = LocalDateTime.now().withNano(0);
        recordFrom = recordTo.minusDays(2);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: java stubs/DvrStandIn.java PORT USER PASSWORD CAMERAS [--from yyyyMMddHHmmss] [--to yyyyMMddHHmmss] [--no-search]");
            System.exit(2);
        }
        DvrStandIn dvr = new DvrStandIn(Integer.parseInt(args[0]), args[1], args[2], Integer.parseInt(args[3]));
        for (int i = 4; i < args.length; i++) {
            if (args[i].equals("--from")) dvr.recordFrom = LocalDateTime.parse(args[++i], STAMP);
            else if (args[i].equals("--to")) dvr.recordTo = LocalDateTime.parse(args[++i], STAMP);
            else if (args[i].equals("--no-search")) dvr.searchRights = false;
        }
        int bound = dvr.start();
        System.out.println("DVR stand-in on 127.0.0.1:" + bound + ", " + dvr.cameras + " cameras, recording "
                + dvr.recordFrom.format(STAMP) + "-" + dvr.recordTo.format(STAMP));
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one) and returns the port. */
    public int start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "dvr-connection");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "dvr-accept");
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    void serve(Socket socket) {
        Connection c = new Connection();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] request = new byte[46];
            while (true) {
                in.readFully(request);
                c.handle(request, out);
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    /**
     * The state of one connection: the cameras selected for search, whose turn is next, and the
     * played time. The time moves on only once every selected camera has had its frame.
     */
    class Connection {
        List<Integer> selected = List.of(0);
        int turn = 0;
        LocalDateTime last;

        void handle(byte[] r, OutputStream out) throws IOException {
            String req = new String(r, StandardCharsets.ISO_8859_1);
            if (req.startsWith("NM0")) {
                boolean ok = field(req, 6, 26).equals(user) && field(req, 26, 46).equals(password);
                out.write(header(ok ? "NM0" : "NM8", 0, null, 0));
            } else if (req.startsWith("NM1")) {
                List<Integer> wanted = new ArrayList<Integer>();
                for (int i = 0; i < MAX_CHANNELS; i++) if (r[6 + i] == '1') wanted.add(i);
                if (wanted.isEmpty() || wanted.get(0) >= cameras) {
                    out.write(header("NM9", 0, null, 0));
                    return;
                }
                selected = wanted;
                turn = 0;
                StringBuilder status = new StringBuilder("NM7");
                for (int i = 0; i < MAX_CHANNELS; i++) status.append(i < cameras ? '1' : '0');
                out.write(pad(status.toString()));
            } else if (req.startsWith("NM2399")) {
                StringBuilder names = new StringBuilder();
                for (int i = 1; i <= MAX_CHANNELS; i++) names.append(String.format("%02dCamera %d|", i, i));
                byte[] payload = names.toString().getBytes(StandardCharsets.ISO_8859_1);
                out.write(concat(header("NM2", 0, LocalDateTime.now(), payload.length), payload));
            } else if (req.startsWith("NM20")) {
                int cam = Integer.parseInt(req.substring(4, 6));
                if (cam >= cameras || noPicture.contains(cam + 1)) {
                    out.write(header("NM9", cam, null, 0));
                } else {
                    out.write(frame(cam, LocalDateTime.now().withNano(0)));
                }
            } else if (req.startsWith("NM22")) {
                String command = req.substring(4, 6) + " " + req.substring(6, 8) + " " + (r[9] == '1' ? "START" : "STOP");
                ptzCommands.add(command);
                System.out.println("PTZ " + command);
            } else if (req.startsWith("NM24") || req.startsWith("NM25") || req.startsWith("NM26")) {
                out.write(searchRights ? list(req) : header("NM991", 0, null, 0));
            } else if (req.startsWith("NM21")) {
                LocalDateTime at;
                if (r[6] == '1') {
                    at = requestedTime(req);
                    turn = 0;
                } else if (turn > 0) {
                    at = last;
                } else {
                    int step = r[5] == '0' ? 1 : 10;
                    at = last == null ? null : last.plusSeconds(r[4] == '2' ? -step : step);
                }
                int camera = selected.get(turn);
                if (at == null || at.isBefore(recordFrom) || at.isAfter(recordTo)) {
                    out.write(header("NM9", camera, null, 0));
                    return;
                }
                last = at;
                turn = (turn + 1) % selected.size();
                out.write(camera < cameras ? frame(camera, at) : header("NM9", camera, null, 0));
            }
        }

        /** Days of a month, hours of a day or minutes of an hour that hold a recording. */
        byte[] list(String req) {
            int level = req.charAt(3) - '4'; // 0 days, 1 hours, 2 minutes
            int year = num(req, 6, 10), month = num(req, 10, 12);
            int cam = level == 0 ? 0 : num(req, 16, 18);
            TreeSet<Integer> found = new TreeSet<Integer>();
            if (cam < cameras && month >= 1 && month <= 12) {
                LocalDateTime base = LocalDateTime.of(year, month, 1, 0, 0);
                if (level >= 1) base = base.withDayOfMonth(Math.max(1, num(req, 12, 14)));
                if (level == 2) base = base.withHour(num(req, 14, 16));
                int count = level == 0 ? base.toLocalDate().lengthOfMonth() : level == 1 ? 24 : 60;
                for (int i = 0; i < count; i++) {
                    LocalDateTime from = level == 0 ? base.plusDays(i) : level == 1 ? base.plusHours(i) : base.plusMinutes(i);
                    LocalDateTime to = level == 0 ? from.plusDays(1) : level == 1 ? from.plusHours(1) : from.plusMinutes(1);
                    if (from.isAfter(recordTo) || !to.isAfter(recordFrom)) continue;
                    found.add(level == 0 ? from.getDayOfMonth() : level == 1 ? from.getHour() : from.getMinute());
                }
            }
            StringBuilder payload = new StringBuilder();
            for (int v : found) payload.append(',').append(String.format("%02d", v));
            byte[] body = payload.toString().getBytes(StandardCharsets.ISO_8859_1);
            return concat(header("NM" + req.charAt(3), cam, null, body.length), body);
        }
    }

    static LocalDateTime requestedTime(String req) {
        try {
            return LocalDateTime.of(num(req, 7, 11), num(req, 11, 13), Math.max(1, num(req, 13, 15)),
                    num(req, 15, 17), num(req, 17, 19), num(req, 19, 21));
        } catch (RuntimeException e) {
            return null;
        }
    }

    byte[] frame(int cam, LocalDateTime at) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(cam / 8f, 0.7f, 0.6f));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        g.drawString("CAM " + (cam + 1), 20, 100);
        g.drawString(at.format(DateTimeFormatter.ofPattern("HH:mm:ss")), 20, 150);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        byte[] body = jpeg.toByteArray();
        return concat(header("NM2", cam, at, body.length), body);
    }

    static byte[] header(String code, int cam, LocalDateTime at, int length) {
        byte[] h = new byte[46];
        put(h, 3, String.format("%02d", cam));
        put(h, 0, code); // a five-character code such as "NM991" takes the camera's place
        if (at != null) put(h, 15, at.format(STAMP));
        put(h, 32, String.format("%07d", length));
        return h;
    }

    static byte[] pad(String s) {
        byte[] b = new byte[Math.max(46, s.length())];
        put(b, 0, s);
        return b;
    }

    static void put(byte[] b, int at, String s) {
        byte[] src = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(src, 0, b, at, src.length);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static String field(String req, int from, int to) {
        return req.substring(from, to).replace("\0", "");
    }

    static int num(String req, int from, int to) {
        String digits = req.substring(from, to).replace('\0', '0');
        return Integer.parseInt(digits);
    }
}
