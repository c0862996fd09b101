package com.teltefen.sultancenter;
import org.junit.Test;
public class TmpProbeAcct2Test {
    @Test public void probe() throws Exception {
        String base = AppRun.server().baseUrl();
        for (String q : new String[]{"signin?store=1&username=sara%40example.com&password=U2VjcmV0MTIz&quote_id=&device_id=x"}) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + q).openConnection();
            c.setRequestMethod("POST"); c.setDoOutput(true); c.getOutputStream().close();
            System.out.println("PROBE " + c.getResponseCode() + " " + new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes()));
        }
    }
}
