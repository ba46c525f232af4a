/*
 * Bridges native code to OkHttp for asynchronous GET and JSON POST requests, and returns the
 * results through native callbacks. The static get and post methods normalize the URL and pack it,
 * together with the caller's integer callback id, into a Bundle. That Bundle is posted to a static
 * Handler, and on the Handler's thread the singleton's instance get or post builds the request and
 * enqueues it. OkHttp replies on its own thread through MCallback, which posts ON_RESPONSE or
 * ON_FAILURE back to the same Handler. Both native callbacks therefore run on the Handler's thread
 * and receive the id the caller supplied.
 */
package org.ixbetra.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient
{
    /**
     * Content type for POST bodies; post always sends its json string under this type.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * These codes share the Message what field with HTTP_GET and HTTP_POST below, so all four
     * values must stay distinct for the handler's switch.
     */
    public static final int ON_RESPONSE = 1;
    public static final int ON_FAILURE  = 2;
    private OkHttpClient client;
    /**
     * Calling getImpl forces HttpClient's class initialization, which also creates the static
     * handler on the calling thread.
     */
    public static void Init(Context context){
        HttpClient instance = HttpClient.getImpl();
        if(instance == null){
            Log.e("[ixbetra]", "HttpClient Error!!!!");
        }
    }

    public static HttpClient getImpl() {
        return HolderClass.INSTANCE;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * initializes HttpClient. That thread needs a Looper, and it is where queued requests start
     * and where native callbacks run.
     */
    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // A Bundle without a callback key reads as 0.
            int callback = bundle.getInt("callback");
            switch (msg.what)
            {
                case ON_RESPONSE:
                    byte[] bytes = bundle.getByteArray("bytes");
                    // A null byte array is reported as a failure, not as an empty response.
                    if(bytes == null){
                        nativeOnFailureCallback(callback);
                    }else{
                        nativeOnResponseCallback(callback, bytes, bytes.length);
                    }
                    break;
                case ON_FAILURE:
                    nativeOnFailureCallback(callback);
                    break;
                case HTTP_GET:
                    HttpClient.getImpl().get(msg.getData());
                    break;
                case HTTP_POST:
                    HttpClient.getImpl().post(msg.getData());
                    break;
            }
        }
    };

    /**
     * The three overloads differ only in what goes into the Bundle: the id plus bytes for
     * responses, the id alone for failures, and a prebuilt request Bundle for GET and POST.
     */
    public static void sendHandlerMessage(int what, int callback, byte[] bytes)
    {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("callback", callback);
        bundle.putByteArray("bytes", bytes);
        message.setData(bundle);
        message.what = what;
        handler.sendMessage(message);
    }

    public static void sendHandlerMessage(int what, int callback){
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("callback", callback);
        message.setData(bundle);
        message.what = what;
        handler.sendMessage(message);
    }

    public static void sendHandlerMessage(int what, Bundle bundle){
        if(handler == null){
            return;
        }
        Message message = new Message();
        message.setData(bundle);
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Being a non-static inner class, it can only be created from an HttpClient instance, as get
     * and post do. It carries the caller's id so that OkHttp's reply reaches the matching native
     * callback.
     */
    public class MCallback implements Callback
    {
        private int callback = 0;

        public MCallback(int callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e)
        {
            sendHandlerMessage(ON_FAILURE, callback);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException
        {
            // Reads the whole body into memory on OkHttp's thread before handing it to the handler
            // thread. Any HTTP status, error codes included, is reported as a response.
            byte[] bytes = response.body().bytes();
            sendHandlerMessage(ON_RESPONSE, callback, bytes);
        }
    }

    /**
     * Holder idiom: INSTANCE is built once, when HolderClass is first loaded, and JVM class
     * initialization ensures a single construction even with concurrent callers.
     */
    private static final class HolderClass
    {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public HttpClient()
    {
        client = new OkHttpClient();
    }

    public void get(Bundle bundle)
    {

        int callback = bundle.getInt("callback");
        String url = bundle.getString("url");
        try
        {
            // A null or malformed url makes the builder throw; the catch turns that into a failure
            // callback instead of an exception on the handler thread.
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new MCallback(callback));
        }
        catch (Exception e)
        {
            sendHandlerMessage(ON_FAILURE, callback);
        }
    }

    public void post(Bundle bundle)
    {
        int callback = bundle.getInt("callback");
        String url = bundle.getString("url");
        String json = bundle.getString("json");
        try
        {
            // As in get, any exception while building or enqueuing the request goes to the failure
            // callback.
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder().url(url).post(body).build();
            client.newCall(request).enqueue(new MCallback(callback));
        }
        catch (Exception e)
        {
            sendHandlerMessage(ON_FAILURE, callback);

        }
    }

    static String checkURL(String url){
        if(!url.startsWith("http")){
            url = "http://" + url;
        }
        return url;
    }

    public static final int HTTP_GET = 256;
    public static final int HTTP_POST = 257;

    /**
     * Can be called from any thread because it only queues an HTTP_GET message; the request itself
     * is built later on the handler's thread.
     */
    public static void get(int callback, String url){
        url = checkURL(url);
        Bundle bundle = new Bundle();
        bundle.putInt("callback", callback);
        bundle.putString("url", url);
        sendHandlerMessage(HTTP_GET, bundle);
    }

    public static  void post(int callback, String url, String json){
        url = checkURL(url);
        Bundle bundle = new Bundle();
        bundle.putInt("callback", callback);
        bundle.putString("url", url);
        bundle.putString("json", json);
        sendHandlerMessage(HTTP_POST, bundle);
    }

    /**
     * Implemented natively. Each receives the same id that was given to get or post, and len
     * always equals bytes.length.
     */
    public static native void nativeOnResponseCallback(int callback, byte[] bytes, int len);
    public static native void nativeOnFailureCallback(int callback);

}
