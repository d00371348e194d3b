/*
 * Starts the WebSocket server through Starter.main, with WebSocket on 16020 and HTTP on 16021, and
 * drives it with plain JDK WebSocket clients that each queue their own frames. Tokens ws-a, ws-b
 * and ws-d are registered in Redis before anyone connects. The checks then run in order: login,
 * ping, group push, user push to a known and an unknown user, group subscription, and rejection of
 * an unregistered token. connect is public, and WotuWsClientBeanTest reuses it as a listener.
 */
package com.garneno.wotu.wsserver;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.wsclient.model.event.PingEvent;
import com.garneno.wotu.wsclient.model.event.PushGroupMsgEvent;
import com.garneno.wotu.wsclient.model.event.PushUserMsgEvent;
import com.garneno.wotu.wsclient.model.event.SubGroupEvent;
import com.garneno.wotu.wsserver.redis.RedisUtil;
import com.garneno.wotu.wsserver.websocket.WotuServerConfig;

import java.io.EOFException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

public class StarterTest extends ApplicationTest {

    /** A plain JDK WebSocket client that queues the text frames it receives. */
    public static WebSocket connect(String url, BlockingQueue<String> received) {
        return HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(url), new WebSocket.Listener() {
            @Override
            public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                received.add(data.toString());
                // Requests one more message after each frame, since the JDK WebSocket delivers
                // nothing further until asked. Returning null lets it reuse the data at once. Each
                // part of a split frame is queued as its own string.
                ws.request(1);
                return null;
            }
        }).join();
    }

    @Test
    void serverLogsInRegisteredTokensAnswersPingAndPushesToTheGroup() throws Exception {
        // Starter.main returns once the server is started, since the test goes on on the same
        // thread.
        Starter.main(new String[]{"-wsPort", "16020", "-httpPort", "16021"});
        RedisUtil.sadd(WotuServerConfig.REDIS_TOKENS, "ws-a", "ws-b", "ws-d");
        // c belongs to the connection with the unregistered token.
        BlockingQueue<String> a = new LinkedBlockingQueue<>(), b = new LinkedBlockingQueue<>(), c = new LinkedBlockingQueue<>();
        WebSocket wa = connect("ws://127.0.0.1:16020/?token=ws-a&group=team", a);
        connect("ws://127.0.0.1:16020/?token=ws-b&group=team", b);
        // Each accepted connection first receives a Login frame with code 200.
        assertThat(a.poll(5, SECONDS)).contains("\"msgType\":\"Login\"", "\"code\":200");
        assertThat(b.poll(5, SECONDS)).contains("\"msgType\":\"Login\"");

        wa.sendText(new PingEvent("Ping", "ping").toJson(), true);
        assertThat(a.poll(5, SECONDS)).contains("\"msgType\":\"Ping\"", "\"msg\":\"pong\"");

        wa.sendText(new PushGroupMsgEvent("PushGroup", "team", "hello group").toJson(), true);
        assertThat(b.poll(5, SECONDS)).contains("\"text\":\"hello group\"", "\"groupId\":\"team\"");
        // The sender is in team too, so it also receives its own group push.
        assertThat(a.poll(5, SECONDS)).contains("\"text\":\"hello group\"");

        // a push to a user reaches the connection of that token; the sender learns whether it did
        wa.sendText(new PushUserMsgEvent("PushUser", "ws-b", "to b").toJson(), true);
        assertThat(b.poll(5, SECONDS)).contains("\"msgType\":\"PushUser\"", "\"text\":\"to b\"");
        // After the push the sender gets a report naming the target user: code 200 when delivered,
        // 500 for ws-nobody, which has no connection.
        assertThat(a.poll(5, SECONDS)).contains("\"userId\":\"ws-b\"", "\"code\":200");
        wa.sendText(new PushUserMsgEvent("PushUser", "ws-nobody", "lost").toJson(), true);
        assertThat(a.poll(5, SECONDS)).contains("\"userId\":\"ws-nobody\"", "\"code\":500");

        // a connection also gets the pushes of the groups it subscribed to
        wa.sendText(new SubGroupEvent("SubGroup", "team-x, team-y").toJson(), true);
        // subGroups is echoed exactly as sent, comma and space included. From now on a also
        // receives pushes to team-y, though it logged in to team.
        assertThat(a.poll(5, SECONDS)).contains("\"msgType\":\"SubGroup\"", "\"subGroups\":\"team-x, team-y\"");
        BlockingQueue<String> d = new LinkedBlockingQueue<>();
        WebSocket wd = connect("ws://127.0.0.1:16020/?token=ws-d&group=team-y", d);
        assertThat(d.poll(5, SECONDS)).contains("\"msgType\":\"Login\"");
        wd.sendText(new PushGroupMsgEvent("PushGroup", "team-y", "to y").toJson(), true);
        // d pushes to team-y, a group a only subscribed to, and a receives it.
        assertThat(a.poll(5, SECONDS)).contains("\"text\":\"to y\"");

        // a token missing from the Redis set is closed at the handshake, without a Login
        try {
            // The server may close during the handshake, and then join throws with an EOFException
            // at its root. Either way, nothing may arrive within 2 s.
            connect("ws://127.0.0.1:16020/?token=ws-unknown&group=team", c);
        } catch (CompletionException closedWhileOpening) {
            assertThat(closedWhileOpening).hasRootCauseInstanceOf(EOFException.class);
        }
        assertThat(c.poll(2, SECONDS)).isNull();

        // the HTTP side answers; no controller is in the tree
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:16021/").openConnection();
        // The HTTP port answers, but with 404 for /.
        assertThat(http.getResponseCode()).isEqualTo(404);
    }
}
