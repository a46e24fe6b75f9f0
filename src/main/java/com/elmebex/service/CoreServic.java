/*
 * Android service that opens a socket through the shared Connector when it is created and turns
 * start intents into outgoing requests. onCreate registers the service as the Connector's
 * listener, so received frames arrive through pushData, which parses the 76-byte result header and
 * prints its fields. The "login" and "mes" start intents queue bytes on the Connector.
 */
package com.elmebex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elmebex.bean.LoginData;
import com.elmebex.bean.LoginHeadData;
import com.elmebex.bean.ResultHeadData;
import com.elmebex.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreServic extends Service implements Connector.ConnectorListener{
    private Connector connector;
    private ExecutorService mPools;

    @Override
    public void pushData(byte[] data) {
        ResultHeadData headData = new ResultHeadData();
        int i=0;
        try {
            // Only the first 76 bytes are parsed as the header, so any body after them is ignored
            // here. A read failure just prints the stack trace.
            headData.read(new ByteArrayInputStream(Utils.subBytes(data, 0, 76)));
            int event = headData.event.get();
            System.out.println("%%%%%%%%%%%%"+i+"%%%%%%%start%%%%%%%%%%%%%%\n\n");
            System.out.println(i+"=length="+ headData.dataLength.get());
            System.out.println(i+"=msgType="+headData.msgType.get());
            System.out.println(i+"=event="+event);
            System.out.println(i+"=number="+headData.tag.get());
            System.out.println(i+"=version="+ headData.version.get());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connector = Connector.getInstance();
        connector.setConnectorListener(this);
        // connect runs on a pool thread so that the network call stays off the main thread, where
        // onCreate is called.
        mPools = Executors.newFixedThreadPool(3);
        mPools.execute(new Runnable() {
            @Override
            public void run() {
                connector.connect("start");
            }
        });
    }

    @Override
    public int onStartCommand(Intent data, int flags, int startId) {
        Log.w("service","in onStartCommand");
        Log.w("service","MyService:"+this);
        // The system can pass a null intent when it restarts the service, and such an intent is
        // ignored.
        if (data!=null){
            String action = data.getStringExtra("action");
            Log.w("service","action:"+action);
            if ("login".equals(action)){
                connector.putRequest(new LoginData("user01", "YOUR_PASSWORD").getLogin());
            }else if ("mes".equals(action)){
                // Builds a bare header with no body: dataLength equals the 76-byte header size,
                // with event 40012 and number 500. Its buffer is then converted to bytes for
                // sending.
                LoginHeadData mSendHeadData= new LoginHeadData();
                mSendHeadData.dataLength.set(76L);
                mSendHeadData.msgType.set(0);
                mSendHeadData.event.set(40012);
                mSendHeadData.number.set(500);
                mSendHeadData.version.set(256);
                connector.putRequest(Utils.conver(mSendHeadData.getByteBuffer()));
            }
        }

        return super.onStartCommand(data, flags, startId);
    }
}
