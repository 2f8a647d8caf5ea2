package app.ads;

import d9.e_2;
import d9.j_2;

import java.io.IOException;

import n8.a_2;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    public static String downloadText(String AD_URL){
        // Anything but http: or https: returns this fixed text without a request.
        if(!(AD_URL.startsWith("http:") || AD_URL.startsWith("https:"))) return "IMPLEMENT ME";
        String ret="";
        // Up to three attempts. Only protocol and I/O exceptions retry. A non-200 status returns
        // "" at once, and three failures also end with "".
        for(int i=0;i<3;i++){
            a_2 config = a_2.d()
                    .d(10000)
                    .e(10000)
                    .m(10000)
                    .a();
            e_2 client = j_2.b()
                    .e(config)
                    .a();
            HttpGet request = new HttpGet(AD_URL);
            try {
                HttpResponse response = client.p(request);
                if(response.getStatusLine().getStatusCode()!=200) return "";
                ret =EntityUtils.toString(response.getEntity());
                int st_code=response.getStatusLine().getStatusCode();
                return ret;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
