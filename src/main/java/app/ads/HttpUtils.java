/*
 * Downloads a URL's body as text with Apache HttpClient, retrying up to three times when an I/O
 * error is thrown.
 */
package app.ads;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    public static String downloadText(String url){
        // Inputs without an http: or https: prefix return at once without making any request.
        if(!(url.startsWith("http:") || url.startsWith("https:"))) return "IMPLEMENT ME";
        String ret="";
        for(int i=0;i<3;i++){
            // Each attempt builds a new client with 10-second connect, connection-pool lease and
            // socket timeouts.
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(10000)
                    .setConnectionRequestTimeout(10000)
                    .setSocketTimeout(10000)
                    .build();
            CloseableHttpClient client = HttpClients.custom()
                    .setDefaultRequestConfig(config)
                    .build();
            HttpGet request = new HttpGet(url);
            try {
                HttpResponse response = client.execute(request);
                // A non-200 status ends all attempts at once with an empty result; only a thrown
                // exception leads to a retry.
                if(response.getStatusLine().getStatusCode()!=200) return "";
                ret =EntityUtils.toString(response.getEntity());
                return ret;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after three failed attempts, so the result is still empty.
        return ret;
    }
}
