package demo;

import android.content.Context;

import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.model.CountryResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class GeoIPHelper {
    private static DatabaseReader reader;

    /**
     * Must run before getCountryCode, which uses the reader set here. The asset is copied to
     * internal storage only on the first call, and later calls reuse that copy. The copy is written
     * under another name and renamed once whole, so a copy that was cut short is never reused.
     */
    public static void initDatabase(Context context) throws Exception {
        File file = new File(context.getFilesDir(), "GeoLite2-Country.mmdb");
        if (!file.exists()) {
            File part = new File(context.getFilesDir(), "GeoLite2-Country.mmdb.part");
            try (InputStream in = context.getAssets().open("GeoLite2-Country.mmdb");
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
            part.renameTo(file);
        }
        reader = new DatabaseReader.Builder(file).build();
    }

    public static String getPublicIP() {
        try {
            // Connect and read each time out after 3 seconds. Returns the first response line
            // trimmed, or null on an IOException or an empty body.
            URL url = new URL("https://icanhazip.com");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()))) {
                String line = reader.readLine();
                return line != null ? line.trim() : null;
            }
        } catch (IOException e) {
            System.err.println("获取公网IP失败: " + e.getMessage());
            return null; // 失败时触发默认判定
        }
    }

    public static String getCountryCode(String ip) throws Exception {
        // For an IP literal this only checks the format and does no DNS lookup.
        InetAddress addr = InetAddress.getByName(ip);
        CountryResponse resp = reader.country(addr);
        return resp.getCountry().getIsoCode();
    }

    /**
     * Makes a network request, so Android requires this to be called off the main thread.
     */
    public static boolean isChinaIP() throws Exception {
        String ip = getPublicIP(); // 获取公网IP
        if (ip == null || ip.isEmpty()) return true; // 失败默认中国
        return "CN".equals(getCountryCode(ip));
    }

}
