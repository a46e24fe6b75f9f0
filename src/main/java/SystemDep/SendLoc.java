/*
 * Sends protobuf request bytes to a server with OkHttp and turns each outcome into an EventBus
 * event. login and getCarLoc each pick a path and a Reply that handles the body, and post builds
 * and enqueues the request. A null body, a network failure, a non-2xx status or an IOException
 * while reading or parsing all end in fail. Results arrive later on OkHttp's callback thread, so
 * callers learn of them only through EventBus subscribers.
 */
package SystemDep;

import com.elmebex.bean.MessageEvent;
import com.elmebex.util.Const;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * HTTP client of the track server ("ip:port"): protobuf bodies are POSTed, replies go out as
 * EventBus events: 501 with the guid after login, 502 with the search reply, 400 on any failure.
 */
public class SendLoc {
    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");
    private final OkHttpClient client = new OkHttpClient();

    /** body: TLHTTPServer.LoginHttpServer_s; the reply is a ResultLoginHttpServer_s. */
    public void login(byte[] body, String server) {
        post(server, "/LoginHttpServer", body, new Reply() {
            @Override
            public void onBody(byte[] bytes) throws IOException {
                // A protobuf parse error is an IOException, so a malformed reply reaches the catch
                // in post and becomes an error event.
                String guid = TLHTTPServer.ResultLoginHttpServer_s.parseFrom(bytes).getGuid();
                // An empty guid counts as a refused login and is reported as an error.
                if (guid.isEmpty()) {
                    fail("login");
                } else {
                    EventBus.getDefault().post(new MessageEvent(guid, Const.LocLogin));
                }
            }
        });
    }

    /** body: TLHTTPServer.SearchGPS_s; the reply (a ResultSearchGPS_s) is passed on as it is. */
    public void getCarLoc(byte[] body, String server) {
        post(server, "/SearchGPS", body, new Reply() {
            @Override
            public void onBody(byte[] bytes) {
                // The bytes are forwarded undecoded, so the subscriber must parse them itself.
                EventBus.getDefault().post(new MessageEvent("gps", Const.LocLoginTrack, bytes));
            }
        });
    }

    interface Reply {
        void onBody(byte[] bytes) throws IOException;
    }

    private void post(String server, String path, byte[] body, final Reply reply) {
        // With no body nothing is sent, and the error event is posted at once on the caller's
        // thread.
        if (body == null) {
            fail("body");
            return;
        }
        Request request = new Request.Builder().url("http://" + server + path)
                .post(RequestBody.create(PROTOBUF, body)).build();
        // enqueue returns at once, and the callbacks below run later on an OkHttp worker thread,
        // not the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful means a code from 200 to 299; a 404, for instance, is reported
                    // as "http 404".
                    if (!response.isSuccessful()) {
                        fail("http " + response.code());
                        return;
                    }
                    reply.onBody(response.body().bytes());
                } catch (IOException e) {
                    fail(e.getMessage());
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return and a failed read.
                    response.close();
                }
            }
        });
    }

    private void fail(String msg) {
        EventBus.getDefault().post(new MessageEvent(msg, Const.ERR));
    }
}
