/*
 * Catches uncaught exceptions, turns the stack trace into text and logs it. When a URL is set, it
 * posts the trace with the user key, game version and device metadata as a UTF-8 form. It then
 * forwards the exception to the handler that was the default when this instance was built. The URL
 * is static, so the most recently built instance decides where every report goes, including
 * reports sent through the public sendToServer(StackTraceElement[]).
 */
package engine;

import common.F;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Read in the constructor, so it holds whatever handler was the default before this instance
     * is installed.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    private static String URL;

    public CustomExceptionHandler(String url) {
        URL = url;
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        F.debug(e);
        // The post runs synchronously on the crashing thread before control is forwarded.
        if (URL != null) sendToServer(stacktrace);

        // Forwarding lets the platform's usual crash handling run after the report.
        this.defaultUEH.uncaughtException(t, e);
    }
    
    public static void sendToServer(StackTraceElement[] elements){
        String stacktrace = "";
        for(StackTraceElement element:elements){
            // Builds lines shaped like printStackTrace output: "   at Class.method(File.java:42)".
            stacktrace+="   at "+element.getClassName()+"."+element.getMethodName()+"("+element.getFileName()+":"+element.getLineNumber()+")\n";
        }
        sendToServer(stacktrace);
    }

    private static void sendToServer(String stacktrace) {
        if (URL!= null) {
            HashMap<String, String> info = MetaData.getInfo();
            final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The userKey field is sent only when the game has one.
            if (SSActivity.game.getUserKey() != null) nvps.add(new BasicNameValuePair("userKey", SSActivity.game.getUserKey()));
            
            nvps.add(new BasicNameValuePair("stacktrace", stacktrace));
            nvps.add(new BasicNameValuePair("game_version", SSActivity.getVersion()));

            ArrayList<String> params = new ArrayList<String>();
            params.add("stacktrace="+URLEncoder.encode(stacktrace));
            for (String key : info.keySet()) {
                // Each metadata entry becomes its own form field.
                nvps.add(new BasicNameValuePair(key, info.get(key)));
                params.add(key+"="+URLEncoder.encode(info.get(key)));
            }
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(URL);

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                httpClient.execute(httpPost);
                
                String status = "Game crashed! Bug report is sent to dev team. Keep on playing in the meantime!";
                // This runs whenever execute returns, whatever HTTP status the server gave.
                SSActivity.showMessageInStatusbar(status);
            } catch (Exception e1) {
                // Failures are only logged, so a failed report never throws back into the crash
                // path.
                F.debug(e1);
            } finally {
                // Runs after success or failure, releasing the client's connections.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
