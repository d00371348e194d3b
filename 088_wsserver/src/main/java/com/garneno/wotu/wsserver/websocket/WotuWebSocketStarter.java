/*
 * Registers four message-type handlers on the shared WotuWsMsgHandler and starts a t-io WebSocket
 * server on the given port. The constructor wires the server configuration: name, connection and
 * IP-statistics listeners, statistics windows and heartbeat timeout. Only after that does start()
 * open the port.
 */
package com.garneno.wotu.wsserver.websocket;

import com.garneno.wotu.wsclient.model.event.PingEvent;
import com.garneno.wotu.wsclient.model.event.PushGroupMsgEvent;
import com.garneno.wotu.wsclient.model.event.PushUserMsgEvent;
import com.garneno.wotu.wsclient.model.event.SubGroupEvent;
import com.garneno.wotu.wsserver.handler.PingEventHandler;
import com.garneno.wotu.wsserver.handler.PushGroupMsgEventHandler;
import com.garneno.wotu.wsserver.handler.PushUserMsgEventHandler;
import com.garneno.wotu.wsserver.handler.SubGroupEventHandler;
import com.garneno.wotu.wsserver.router.HandlerRouter;

import org.tio.server.ServerTioConfig;
import org.tio.utils.jfinal.P;
import org.tio.websocket.server.WsServerStarter;

public class WotuWebSocketStarter {
    private WsServerStarter wsServerStarter;

    private ServerTioConfig serverTioConfig;

    /**
     * Only configures the server; nothing listens until wsServerStarter.start() is called.
     */
    public WotuWebSocketStarter(int port, WotuWsMsgHandler wsMsgHandler) throws Exception {
        wsServerStarter = new WsServerStarter(port, wsMsgHandler);
        serverTioConfig = wsServerStarter.getServerTioConfig();
        serverTioConfig.setName(WotuServerConfig.PROTOCOL_NAME);

        //设置ip监听
        serverTioConfig.setServerAioListener(WotuServerAioListener.me);
        serverTioConfig.setIpStatListener(WotuIpStatListener.me);
        // IP statistics are kept for the five-minute window defined in WotuServerConfig.
        serverTioConfig.ipStats.addDurations(WotuServerConfig.IpStatDuration.IPSTAT_DURATIONS);

        //设置心跳超时时间
        long heartbeat = P.getLong("ws.heartbeat.timeout", 60000L);
        // When ws.heartbeat.timeout is missing, the default of 60000 ms, one minute, is used.
        serverTioConfig.setHeartbeatTimeout(heartbeat);
    }

    /**
     * Routes are registered on the shared router before the server opens; calling start again puts
     * the same keys again, replacing the earlier handlers.
     */
    public static void start(int wsport) throws Exception {
        WotuWsMsgHandler wsMsgHandler = WotuWsMsgHandler.me;
        HandlerRouter router = wsMsgHandler.getRouter();
        // Keys must match the msgType of incoming events exactly; "Ping" is answered without a
        // token check.
        router.addRouter("Ping", new PingEventHandler(PingEvent.class));
        router.addRouter("PushGroup", new PushGroupMsgEventHandler(PushGroupMsgEvent.class));
        router.addRouter("SubGroup", new SubGroupEventHandler(SubGroupEvent.class));
        router.addRouter("PushUser", new PushUserMsgEventHandler(PushUserMsgEvent.class));

        WotuWebSocketStarter appStarter = new WotuWebSocketStarter(wsport, wsMsgHandler);

        // Opens the port; from here on, messages reach WotuWsMsgHandler.
        appStarter.wsServerStarter.start();
    }

    public ServerTioConfig getServerTioConfig() {
        return serverTioConfig;
    }

    public WsServerStarter getWsServerStarter() {
        return wsServerStarter;
    }
}
