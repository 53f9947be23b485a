/*
 * Stand-in for the aquarium light (the device the app drives); a plain in-process stand-in, not the
 * real device. Listens for UDP text datagrams on the loopback address (protocol: see the
 * io.xlink.wifi.sdk.XlinkAgent stand-in), answers a scan for its product id with its MAC and
 * device id, and answers each frame "aa"+code+payload from its own state with
 * "cc"+(code+0x10)+payload, zero-padded to 160 lowercase hex characters ending in "dd".
 */
package com.callatix.light;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Light {

    private String mac;
    private int deviceId;
    private String productId;
    private DatagramSocket socket;

    // 状态，都是十六进制文本
    private String on = "01";                    // 00 关 01 开
    private String mode = "01";                  // 01 手动 02 自动 03 预设 04 定时
    private String manual = "000000";            // 白 蓝 夜蓝
    private String preset = "00";
    private String clock = "00000000000000";     // 秒 分 时 日 月 星期 年
    private String auto = zeros(24 * 6);         // 24 小时 x (白 蓝 夜蓝)
    private String[] timers = new String[5];     // 编号 标志 时 分 白 蓝 夜蓝

    public Light(String mac, int deviceId, String productId) {
        this.mac = mac;
        this.deviceId = deviceId;
        this.productId = productId;
        for (int i = 0; i < 5; i++) {
            timers[i] = "0" + i + zeros(12);
        }
    }

    /** 在 127.0.0.1 的 port 上开始监听 (0 = 任一空闲端口)，返回实际端口 */
    public int start(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        final DatagramSocket s = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(s);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public void close() {
        socket.close();
    }

    private void serve(DatagramSocket s) {
        byte[] buf = new byte[1024];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                String[] f = new String(p.getData(), 0, p.getLength(), "UTF-8").split(" ");
                String reply = null;
                if (f[0].equals("SCAN") && f[1].equals(productId)) {
                    reply = "FOUND " + mac + " " + deviceId + " " + productId;
                } else if (f[0].equals("CONNECT") && f[1].equals(mac)) {
                    reply = "CONNECTED " + mac;
                } else if (f[0].equals("PIPE") && f[1].equals(mac)) {
                    String answer = answer(f[2]);
                    if (answer != null) {
                        reply = "PIPE " + mac + " " + answer;
                    }
                }
                if (reply != null) {
                    byte[] out = reply.getBytes("UTF-8");
                    s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // close() 关闭了 socket
        }
    }

    /** 处理一帧 "aa"+指令+数据，返回应答帧；不认识的指令返回 null */
    public synchronized String answer(String frame) {
        frame = frame.toLowerCase();
        String code = frame.substring(2, 4);
        String data = frame.substring(4);
        String out;
        if (code.equals("01")) {            // 颜色
            manual = data.substring(0, 6);
            out = manual;
        } else if (code.equals("02")) {     // 校时
            clock = data.substring(0, 14);
            out = "";
        } else if (code.equals("03")) {     // 查询时间
            out = clock;
        } else if (code.equals("04")) {     // 设置一个定时
            timers[Integer.parseInt(data.substring(0, 2), 16)] = data.substring(0, 14);
            out = timers[0] + timers[1] + timers[2] + timers[3] + timers[4];
        } else if (code.equals("05")) {     // 查询五个定时
            out = timers[0] + timers[1] + timers[2] + timers[3] + timers[4];
        } else if (code.equals("07")) {     // 工作模式
            mode = data.substring(0, 2);
            out = mode;
        } else if (code.equals("08")) {     // 自动模式 24 小时表
            auto = data.substring(0, 24 * 6);
            out = auto;
        } else if (code.equals("0c")) {     // 查询 24 小时表
            out = auto;
        } else if (code.equals("09")) {     // 预设模式
            preset = data.substring(0, 2);
            out = preset;
        } else if (code.equals("0a")) {     // 开关
            on = data.substring(0, 2);
            out = state();
        } else if (code.equals("0b")) {     // 查询状态
            out = state();
        } else {
            return null;
        }
        out = "cc" + Integer.toHexString(Integer.parseInt(code, 16) + 0x10) + out;
        return out + zeros(158 - out.length()) + "dd";
    }

    /** 开关、模式，手动时跟白蓝夜蓝，预设时跟预设号 */
    private String state() {
        return on + mode + (mode.equals("01") ? manual : mode.equals("03") ? preset : "");
    }

    private static String zeros(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append('0');
        }
        return sb.toString();
    }
}
