// Plain stand-in for the vehicle platform server, which is not rebuilt: it holds a small fleet and one account and
// answers on 127.0.0.x from the request. Session port: 12-byte big-endian header [code][body length][0] and a
// protobuf body, or the older 176-byte sound/intercom request (Media). HTTP on the port the app derives from it:
// the API, the track server, the reverse geocoder, the update list, the log upload. Started by tests and RunApp.
package platform;

import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import SystemDep.TLHTTPServer;
import tlcsprotobuf.TlcsProtobuf;

public class Platform {
    public static final String USER = "demo", PASSWORD = "demo123";
    /** The app derives HTTP 9337 from any login port but 8338. */
    public static final int SESSION_PORT = 9336, HTTP_PORT = 9337, MEDIA_PORT = 9338, SOUND_PORT = 9339;
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** 127.0.0.1, or the next 127.0.0.x whose ports are free (another stand-in runs). */
    public final String host;
    /** The newest version code the update list names (the app's is 1). */
    public volatile int version = 1;
    /** Seconds between the pushes of GPS (online vehicles) and heartbeat on each session; 0 stops them and the
     *  on/offline push of Van 202 every 60 s. */
    public volatile int pushSeconds = 5;
    public final List<Vehicle> fleet = Arrays.asList(
            new Vehicle("80001", "Bus 101", "Buses", 1, false, 22.5431, 114.0579),
            new Vehicle("80002", "Bus 102", "Buses", 1, true, 22.5520, 114.0660),
            new Vehicle("80003", "Van 201", "Vans", 0, false, 22.5350, 114.0450),
            new Vehicle("80004", "Van 202", "Vans", 1, false, 22.5610, 114.0390));

    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "platform");
        t.setDaemon(true);
        return t;
    });
    final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    final Map<Socket, String> sessions = new ConcurrentHashMap<>();
    final Set<String> guids = ConcurrentHashMap.newKeySet();
    final Map<String, List<byte[]>> got = new ConcurrentHashMap<>();
    final AtomicInteger ids = new AtomicInteger();
    final Media media = new Media(this);
    private final List<ServerSocket> servers = new ArrayList<>();
    private HttpServer http;
    private volatile boolean closed;

    public static class Vehicle {
        public final String id, name, group;
        public final boolean alarm;
        public volatile int state;
        final double lat, lon;

        Vehicle(String id, String name, String group, int state, boolean alarm, double lat, double lon) {
            this.id = id;
            this.name = name;
            this.group = group;
            this.state = state;
            this.alarm = alarm;
            this.lat = lat;
            this.lon = lon;
        }

        TlcsProtobuf.TlcsJTDeviceGPSResponse gps(long millis) {
            return gps(millis, state == 1);
        }

        /** Moving, a vehicle drives a 0.01-degree circle once in 10 minutes (about 42 km/h). */
        TlcsProtobuf.TlcsJTDeviceGPSResponse gps(long millis, boolean moving) {
            double a = moving ? 2 * Math.PI * (millis / 1000 % 600) / 600 : 0;
            TlcsProtobuf.TlcsJTDeviceGPSResponse.Builder b = TlcsProtobuf.TlcsJTDeviceGPSResponse.newBuilder()
                    .setDeviceId(id)
                    .setLatitude((int) Math.round((lat + 0.01 * Math.sin(a)) * 1e6))
                    .setLongitude((int) Math.round((lon + 0.01 * Math.cos(a)) * 1e6))
                    .setDirection((int) ((Math.toDegrees(Math.atan2(-Math.sin(a), Math.cos(a))) + 360) % 360))
                    .setSpeed(moving ? 418 : 0)
                    .setGpsTime(new SimpleDateFormat(TIME).format(new Date(millis)));
            for (int i = 0; i < 32; i++) {
                b.addAlarmInfo(alarm && i < 2 ? 1 : 0);       // emergency, overspeed
                b.addStateInfo(i == 0 && moving || i == 1 ? 1 : 0); // ACC, located
            }
            return b.build();
        }
    }

    public static Platform start() throws IOException {
        for (int n = 1; ; n++) {
            try {
                return new Platform("127.0.0." + n);
            } catch (IOException e) {
                if (n == 20) throw e;
            }
        }
    }

    private Platform(String host) throws IOException {
        this.host = host;
        InetAddress address = InetAddress.getByName(host);
        try {
            for (int port : new int[]{SESSION_PORT, MEDIA_PORT, SOUND_PORT}) {
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                servers.add(server);
                server.bind(new InetSocketAddress(address, port));
            }
            http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 16);
        } catch (IOException e) {
            stop();
            throw e;
        }
        http.createContext("/", this::http);
        http.setExecutor(pool);
        http.start();
        accept(servers.get(0), this::session);
        accept(servers.get(1), media::media);
        accept(servers.get(2), media::sound);
        pool.execute(this::pushes);
    }

    public void stop() {
        closed = true;
        for (ServerSocket s : servers) close(s);
        for (Socket s : sockets) close(s);
        if (http != null) http.stop(0);
        pool.shutdownNow();
    }

    /** What the stand-in received under key: a session or media code (10000, 30003, ...), an HTTP path, "sound", "voice". */
    public List<byte[]> got(Object key) {
        List<byte[]> list = got.get(String.valueOf(key));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Bytes of sound the intercom sent (frame headers left out). */
    public long voiceBytes() {
        return media.voiceBytes.get();
    }

    public Vehicle vehicle(String id) {
        for (Vehicle v : fleet) if (v.id.equals(id)) return v;
        return null;
    }

    /** Pushes the vehicle's GPS (20004) to every signed-in session now. */
    public void pushGps(String id) {
        push(20004, vehicle(id).gps(now()));
    }

    /** Sets the vehicle on (1) or offline (0) and pushes 20003. */
    public void pushOnline(String id, int state) {
        vehicle(id).state = state;
        push(20003, TlcsProtobuf.TlcsDeviceOnOfflineResponse.newBuilder().setDevState(state).build());
    }

    public void pushHeartbeat() {
        push(200, null);
    }

    void push(int code, MessageLite body) {
        for (Socket s : sessions.keySet()) send(s, code, body);
    }

    static long now() {
        return Instant.now().toEpochMilli();
    }

    void record(String key, byte[] body) {
        got.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
    }

    interface Handler {
        void handle(Socket s) throws Exception;
    }

    private void accept(ServerSocket server, Handler handler) {
        pool.execute(() -> {
            while (!closed) {
                try {
                    Socket s = server.accept();
                    sockets.add(s);
                    pool.execute(() -> {
                        try {
                            handler.handle(s);
                        } catch (Exception ignored) {
                            // the peer went away
                        } finally {
                            sessions.remove(s);
                            sockets.remove(s);
                            close(s);
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void pushes() {
        for (long tick = 1; !closed; tick++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            int every = pushSeconds;
            if (every > 0 && tick % every == 0) {
                for (Vehicle v : fleet) if (v.state == 1) pushGps(v.id);
                pushHeartbeat();
            }
            if (every > 0 && tick % 60 == 0) pushOnline(fleet.get(3).id, 1 - fleet.get(3).state); // Van 202 comes and goes
        }
    }

    static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Writes one framed message; false when the peer is gone. */
    static boolean send(Socket s, int code, MessageLite body) {
        byte[] b = body == null ? new byte[0] : body.toByteArray();
        ByteBuffer frame = ByteBuffer.allocate(12 + b.length).putInt(code).putInt(b.length).putInt(0).put(b);
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(frame.array());
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- session port ----

    private void session(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] head = new byte[12];
        in.readFully(head, 0, 1);
        if (head[0] == 0x61) {               // Const.GUID: the 176-byte form
            byte[] request = new byte[176];
            request[0] = head[0];
            in.readFully(request, 1, 175);
            media.oldForm(s, request, in);
            return;
        }
        in.readFully(head, 1, 11);
        while (true) {
            ByteBuffer h = ByteBuffer.wrap(head);
            int code = h.getInt();
            byte[] body = new byte[h.getInt()];
            in.readFully(body);
            record(String.valueOf(code), body);
            answer(s, code, body);
            in.readFully(head);
        }
    }

    private void answer(Socket s, int code, byte[] body) throws IOException {
        if (code == 10000) {
            TlcsProtobuf.TlcsLogInRequest login = TlcsProtobuf.TlcsLogInRequest.parseFrom(body);
            if (!USER.equals(login.getUserName())) {
                error(s, code, "User " + login.getUserName() + " does not exist");
            } else if (!PASSWORD.equals(login.getUserPassword())) {
                error(s, code, "Wrong password for " + login.getUserName());
            } else {
                String id = "S" + Long.toHexString(now()) + ids.incrementAndGet();
                guids.add(id);
                sessions.put(s, id);
                send(s, 20000, TlcsProtobuf.TlcsLogInResponse.newBuilder().setSessionId(id).build());
            }
            return;
        }
        if (code == 200 || code == 10008) return;  // heartbeat, text to speech: recorded only
        if (!sessions.containsKey(s)) {
            error(s, code, "Not signed in");
            return;
        }
        switch (code) {
            case 10002:
                send(s, 20002, tree());
                break;
            case 10005:
                int type = TlcsProtobuf.TlcsGetServerInfoRequest.parseFrom(body).getServerType();
                if (type < 1 || type > 3) {
                    error(s, code, "No server of type " + type);
                } else {
                    send(s, 20005, TlcsProtobuf.TlcsGetServerInfoResponse.newBuilder().setServerIp(host)
                            .setServerPort(type == 3 ? HTTP_PORT : MEDIA_PORT).build());
                }
                break;
            case 10010:
                send(s, 20010, files(TlcsProtobuf.GetMediaFilelistRequest.parseFrom(body)));
                break;
            case 10037:
                TlcsProtobuf.DevicesAttributeResponse.Builder info = TlcsProtobuf.DevicesAttributeResponse.newBuilder();
                for (String id : TlcsProtobuf.SendDeviceListsRequest.parseFrom(body).getDeviceIdList()) {
                    if (vehicle(id) != null) {
                        info.addDeviceLists(TlcsProtobuf.DevicesAttributeInfo.newBuilder().setDeviceId(id)
                                .setDeviceMode("MDVR-4C").setSimCard("1380013" + id).setHwVersion("HW1.2")
                                .setFirmwareVersion("FW3.1." + id.substring(3)).setSfVersion("SW2.0")
                                .setMcuVersion("MCU1.5").setWirelessVersion("4G-1.1").setAdasVersion("ADAS1.0"));
                    }
                }
                send(s, 20037, info.build());
                break;
            case 10058:
                TlcsProtobuf.GetDeviceConfigByTextRequest ask = TlcsProtobuf.GetDeviceConfigByTextRequest.parseFrom(body);
                send(s, 20058, TlcsProtobuf.GetDeviceConfigByTextResponse.newBuilder()
                        .setConfigStr(config(ask.getDeviceId(), ask.getConfigParam())).build());
                break;
            default:
                error(s, code, "Unknown request " + code);
        }
    }

    private void error(Socket s, int code, String text) {
        send(s, 500, TlcsProtobuf.TlcsErrorRequest.newBuilder().setRequestCmdId(code).setErrDes(text).build());
    }

    /** The device tree of 20002: the company (1), its groups (0), their vehicles (2). */
    TlcsProtobuf.TlcsGetDeviceWithChnResponse tree() {
        TlcsProtobuf.TlcsGetDeviceWithChnResponse.Builder root = TlcsProtobuf.TlcsGetDeviceWithChnResponse.newBuilder()
                .setGroupType(1).setText("Demo Fleet(" + fleet.size() + ")").setIconCls("closed");
        for (String group : new String[]{"Buses", "Vans"}) {
            TlcsProtobuf.TlcsGetDeviceWithChnResponse.Builder g = TlcsProtobuf.TlcsGetDeviceWithChnResponse.newBuilder()
                    .setGroupType(0).setIconCls("closed");
            for (Vehicle v : fleet) {
                if (v.group.equals(group)) {
                    g.addChildren(TlcsProtobuf.TlcsGetDeviceWithChnResponse.newBuilder().setGroupType(2).setText(v.name)
                            .setDeviceName(v.name).setDeviceId(v.id).setIconCls(v.state == 1 ? "online" : "offline"));
                }
            }
            root.addChildren(g.setText(group + "(" + g.getChildrenCount() + ")"));
        }
        return root.build();
    }

    /** 20010: each channel records 15-minute files at every half hour up to now; those meeting the asked times. */
    TlcsProtobuf.GetMediaFilelistResponse files(TlcsProtobuf.GetMediaFilelistRequest ask) {
        TlcsProtobuf.GetMediaFilelistResponse.Builder reply = TlcsProtobuf.GetMediaFilelistResponse.newBuilder();
        if (vehicle(ask.getDeviceId()) == null || ask.getStartTimeCount() < 6 || ask.getEndTimeCount() < 6) {
            return reply.build();
        }
        long from = millis(ask.getStartTimeList()), to = Math.min(millis(ask.getEndTimeList()), now());
        long half = 30 * 60000L;
        for (int ch : ask.getLogicalChannelList()) {
            if (ch < 1 || ch > 4) continue;
            for (long t = from - from % half - half; t < to; t += half) {
                long end = t + half / 2;
                if (end > from && t < to && end <= now()) {
                    reply.addMediaFileLists(TlcsProtobuf.MediaFileInfo.newBuilder().setLogicalChannel(ch)
                            .setStreamType(ask.getStreamType()).setAvType(ask.getAvType())
                            .addAllStartTime(fields(t)).addAllEndTime(fields(end)));
                }
            }
        }
        return reply.build();
    }

    private static long millis(List<Integer> t) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(t.get(0), t.get(1) - 1, t.get(2), t.get(3), t.get(4), t.get(5));
        return c.getTimeInMillis();
    }

    private static List<Integer> fields(long millis) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        return Arrays.asList(c.get(java.util.Calendar.YEAR) - 2000, c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.HOUR_OF_DAY),
                c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND));
    }

    /** 20058 text for $DISKMANAGE, $CAMERASTATUS, $IPCSTATUS: offline devices report their cameras as failing. */
    String config(String id, String param) {
        Vehicle v = vehicle(id);
        if (v == null) return param + ",;";
        int n = Integer.parseInt(id.substring(3));
        if (param.startsWith("$DISKMANAGE")) {
            return "$DISKMANAGE,SD1*" + (v.state == 1 ? "Normal" : "Idle") + "*59.4GB*" + (60 - 9 * n) + ".2GB;";
        }
        StringBuilder text = new StringBuilder(param);
        for (int ch = 1; ch <= 4; ch++) {
            text.append(',').append(ch).append('*').append(v.state != 1 ? 1 : ch == n ? 2 : 3);
        }
        return text.append(';').toString();
    }

    // ---- HTTP port ----

    private void http(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), query = x.getRequestURI().getRawQuery();
        byte[] body = x.getRequestBody().readAllBytes();
        record(path, "GET".equals(x.getRequestMethod()) ? String.valueOf(query).getBytes(StandardCharsets.UTF_8) : body);
        int status = 200;
        byte[] reply;
        switch (path) {
            case "/GetUserOnOffLineDevicesWithGps": {
                TlcsProtobuf.GetDeviceListsMessageRequest ask = TlcsProtobuf.GetDeviceListsMessageRequest.parseFrom(body);
                TlcsProtobuf.DeviceOnOffLineWithGpsResponse.Builder b = TlcsProtobuf.DeviceOnOffLineWithGpsResponse.newBuilder();
                if (user(ask.getHttpUser())) {
                    for (Vehicle v : fleet) b.addDevInfo(TlcsProtobuf.DeviceOnOffLineWithGps.newBuilder().setDeviceId(v.id).setDevState(v.state));
                } else status = 403;
                reply = b.build().toByteArray();
                break;
            }
            case "/GetUserDevicesTree": {
                TlcsProtobuf.DevicesAndGroupsMessage.Builder b = TlcsProtobuf.DevicesAndGroupsMessage.newBuilder();
                if (user(TlcsProtobuf.HttpUserInfo.parseFrom(body))) {
                    for (TlcsProtobuf.TlcsGetDeviceWithChnResponse g : tree().getChildrenList()) {
                        b.addChildren(TlcsProtobuf.TlcsGetDeviceWithChnTestResponse.newBuilder().setGroupType(0).setText(g.getText()));
                        for (TlcsProtobuf.TlcsGetDeviceWithChnResponse v : g.getChildrenList()) {
                            b.addChildren(TlcsProtobuf.TlcsGetDeviceWithChnTestResponse.newBuilder().setGroupType(2)
                                    .setText(v.getText()).setDeviceName(v.getDeviceName()).setDeviceId(v.getDeviceId()));
                        }
                    }
                } else status = 403;
                reply = b.build().toByteArray();
                break;
            }
            case "/GetDeviceLastGpsCache": {
                TlcsProtobuf.GetDeviceListsMessageRequest ask = TlcsProtobuf.GetDeviceListsMessageRequest.parseFrom(body);
                TlcsProtobuf.DevicesLastGpsResponse.Builder b = TlcsProtobuf.DevicesLastGpsResponse.newBuilder();
                if (user(ask.getHttpUser())) {
                    for (String id : ask.getDeviceIdList()) if (vehicle(id) != null) b.addGpsInfo(vehicle(id).gps(now()));
                } else status = 403;
                reply = b.build().toByteArray();
                break;
            }
            case "/LoginHttpServer": {
                TLHTTPServer.LoginHttpServer_s login = TLHTTPServer.LoginHttpServer_s.parseFrom(body);
                String guid = "";
                if (USER.equals(login.getUsername()) && PASSWORD.equals(login.getPassword())) {
                    guid = "T" + Long.toHexString(now()) + ids.incrementAndGet();
                    guids.add(guid);
                }
                reply = TLHTTPServer.ResultLoginHttpServer_s.newBuilder().setGuid(guid).build().toByteArray();
                break;
            }
            case "/SearchGPS":
                reply = track(TLHTTPServer.SearchGPS_s.parseFrom(body)).toByteArray();
                break;
            case "/reverse_geocoding/v3/":
                reply = address(param(query, "location")).getBytes(StandardCharsets.UTF_8);
                break;
            case "/resources/VersionList":
                reply = ("com.WallCam".equals(param(query, "ids"))
                        ? "{\"code\":200,\"data\":{\"status\":\"" + version + "\",\"wxName\":\"Version 1." + version
                        + " of WallCam\",\"wxID\":\"WallCam-" + version + ".apk\",\"number\":\"1." + version + "\"}}"
                        : "{\"code\":404}").getBytes(StandardCharsets.UTF_8);
                break;
            case "/hadoop/LogServlet":
                reply = ("received " + body.length + " bytes").getBytes(StandardCharsets.UTF_8);
                break;
            default:
                status = 404;
                reply = new byte[0];
        }
        x.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) x.getResponseBody().write(reply);
        x.close();
    }

    private boolean user(TlcsProtobuf.HttpUserInfo user) {
        return USER.equals(user.getUserName()) && guids.contains(user.getUserGuid());
    }

    private static String param(String query, String name) {
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith(name + "=")) return java.net.URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    /** The points of the asked vehicle every 30 s between the asked times ("yyyy-MM-dd HH:mm:ss"). */
    TLHTTPServer.ResultSearchGPS_s track(TLHTTPServer.SearchGPS_s ask) {
        TLHTTPServer.ResultSearchGPS_s.Builder b = TLHTTPServer.ResultSearchGPS_s.newBuilder();
        Vehicle v = vehicle(ask.getDeviceid());
        if (v == null || !guids.contains(ask.getGuid())) return b.build();
        try {
            SimpleDateFormat f = new SimpleDateFormat(TIME);
            long to = Math.min(f.parse(ask.getEndtime()).getTime(), now());
            for (long t = f.parse(ask.getStartime()).getTime(); t <= to; t += 30000) {
                TlcsProtobuf.TlcsJTDeviceGPSResponse p = v.gps(t, true);
                b.addGPSInfo(TLHTTPServer.ResultSearchGPS_s.GPSInfo_s.newBuilder()
                        .setLatitude(String.format(java.util.Locale.US, "%.6f", p.getLatitude() / 1e6))
                        .setLongitude(String.format(java.util.Locale.US, "%.6f", p.getLongitude() / 1e6))
                        .setSpeed(String.valueOf(p.getSpeed())).setDirection(String.valueOf(p.getDirection()))
                        .setHeight("12").setTime(p.getGpsTime()));
            }
        } catch (java.text.ParseException e) {
            // no points for times that do not parse
        }
        return b.build();
    }

    /** Baidu v3 reply for "lat,lng": a street address from the position and its distance from the first vehicle's depot. */
    String address(String location) {
        // Only the location parameter is read from the query here; the public reverse-geocoding v3
        // web service also requires an ak key and refuses requests that lack a valid one, which
        // this stub never checks. A successful reply from this stub carries only formatted_address
        // and sematic_description, while the public service also returns fields such as location
        // and addressComponent.
        String[] ll = location.split(",");
        try {
            double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
            Vehicle depot = fleet.get(0);
            long metres = Math.round(Math.hypot(lat - depot.lat, (lng - depot.lon) * Math.cos(Math.toRadians(lat))) * 111195);
            return "{\"status\":0,\"result\":{\"formatted_address\":\"" + (Math.round(lng * 1e4) % 200 + 1) + " Harbour Road, Block "
                    + (Math.round(lat * 1e4) % 50 + 1) + ", Demo City\",\"sematic_description\":\", " + metres
                    + " m from the depot\"}}";
        } catch (RuntimeException e) {
            return "{\"status\":2,\"message\":\"bad location " + location + "\"}";
        }
    }
}
