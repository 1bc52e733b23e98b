package com.cyvotor.yt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

class HttpClient {
    public static String fetchText(String url) {
        String ret = null;
        try {
            URL obj = new URL(url);
            URLConnection con = obj.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestProperty(Config.HEADER_NAME, Config.HEADER_VALUE);
            con.setRequestProperty(Config.EXTRA_HEADER_NAME, Config.EXTRA_HEADER_VALUE);
            con.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), Config.CHARSET));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            ret = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String postForm(String url, Map<String, String> params) {
        String ret = null;
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestMethod(Config.POST_METHOD);
            con.setDoInput(true);
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, Config.CHARSET));
            writer.write(getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();
            con.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), Config.CHARSET));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            ret = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Boolean isUrlAlive(String url) {
        Boolean ret = false;
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestProperty(Config.HEADER_NAME, Config.HEADER_VALUE);
            con.setRequestProperty(Config.EXTRA_HEADER_NAME, Config.EXTRA_HEADER_VALUE);
            ret = con.getResponseCode() == HttpURLConnection.HTTP_OK;
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static String getPostDataString(Map<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append(Config.PARAM_SEPARATOR);

            result.append(URLEncoder.encode(entry.getKey(), Config.CHARSET));
            result.append(Config.EQUALS);
            result.append(URLEncoder.encode(entry.getValue(), Config.CHARSET));
        }
        return result.toString();
    }

}
