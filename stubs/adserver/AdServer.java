// Stand-in for the lock screen's ad server (an ad service, not rebuilt here); see the class comment.
package adserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the ad server that AdComponent's NetworkThread asks for ads. It is not the real
 * ad service: it answers a POST to /adv/adv.do with status 200 and the binary body NetworkThread
 * reads (maxID, count, then each ad's fields), built from an ads file with one ad a line:
 * id|app id|text|times|delay|operation code|link (lines starting with # are skipped); any other
 * request gets 404.
 * Start it with: java stubs/adserver/AdServer.java stubs/adserver/ads.txt [port, default 8080]
 */
public class AdServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        serve(port, new File(args[0]));
        System.out.println("ad server on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1:port until the returned socket is closed. */
    public static ServerSocket serve(int port, final File ads) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        answer(s, ads);
                    } catch (IOException e) {
                        // closed, or the client went away
                    }
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    private static void answer(Socket s, File ads) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        String request = readLine(in);
        int length = 0;
        String line;
        while ((line = readLine(in)).length() > 0) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        in.readFully(new byte[length]);

        OutputStream out = s.getOutputStream();
        if (!request.startsWith("POST /adv/adv.do?")) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            return;
        }
        byte[] body = body(ads);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** maxID, count, then per ad the fields in the order NetworkThread reads them. */
    static byte[] body(File ads) throws IOException {
        ByteArrayOutputStream adsData = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(adsData);
        int maxID = 0;
        int count = 0;
        for (String line : Files.readAllLines(ads.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            int id = Integer.parseInt(f[0].trim());
            maxID = Math.max(maxID, id);
            count++;
            out.writeUTF("");                        // 广告类型
            out.writeInt(id);                        // 广告项ID
            out.writeUTF(f[1]);                      // app id
            out.writeUTF("");                        // 广告点击预览图
            out.writeInt(0);                         // no icon: the app's own icon is shown
            out.writeUTF(f[2]);                      // 广告文案
            out.writeInt(Integer.parseInt(f[3].trim())); // 投放次数
            out.writeInt(Integer.parseInt(f[4].trim())); // 延迟时间(分钟)
            out.writeInt(Integer.parseInt(f[5].trim())); // 广告操作编码
            out.writeInt(f[6].getBytes(StandardCharsets.UTF_8).length); // 操作参数长度
            out.writeUTF(f[6]);                      // 操作参数数据
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(whole);
        head.writeInt(maxID);
        head.writeInt(count);
        adsData.writeTo(whole);
        return whole.toByteArray();
    }
}
