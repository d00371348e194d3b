/*
 * Singleton t-io IP-statistics listener that only logs: it writes an info line when an IP's
 * statistics window expires and a warning when decoding fails, while every other callback does
 * nothing.
 */
package com.garneno.wotu.wsserver.websocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tio.core.ChannelContext;
import org.tio.core.TioConfig;
import org.tio.core.intf.Packet;
import org.tio.core.stat.IpStat;
import org.tio.core.stat.IpStatListener;

/**
 * IP 统计监听，统计时段见 WotuServerConfig.IpStatDuration
 */
public class WotuIpStatListener implements IpStatListener {

    private static Logger log = LoggerFactory.getLogger(WotuIpStatListener.class);

    /**
     * The single shared instance; the private constructor keeps it the only one.
     */
    public static final WotuIpStatListener me = new WotuIpStatListener();

    private WotuIpStatListener() {
    }

    @Override
    public void onExpired(TioConfig tioConfig, IpStat ipStat) {
        // Logs the IP and its handled-packet count for the window that has just ended.
        log.info("ip统计到期 {}, 请求数 {}", ipStat.getIp(), ipStat.getHandledPackets());
    }

    /**
     * This callback and the other empty ones below mean connects, sends, decoded packets, received
     * bytes and handled packets are not logged.
     */
    @Override
    public void onAfterConnected(ChannelContext channelContext, boolean isConnected, boolean isReconnect, IpStat ipStat) {
    }

    @Override
    public void onDecodeError(ChannelContext channelContext, IpStat ipStat) {
        log.warn("解码异常 {}", ipStat.getIp());
    }

    @Override
    public void onAfterSent(ChannelContext channelContext, Packet packet, boolean isSentSuccess, IpStat ipStat) {
    }

    @Override
    public void onAfterDecoded(ChannelContext channelContext, Packet packet, int packetSize, IpStat ipStat) {
    }

    @Override
    public void onAfterReceivedBytes(ChannelContext channelContext, int receivedBytes, IpStat ipStat) {
    }

    @Override
    public void onAfterHandled(ChannelContext channelContext, Packet packet, IpStat ipStat, long cost) {
    }
}
