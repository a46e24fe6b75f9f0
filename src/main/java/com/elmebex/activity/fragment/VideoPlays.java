/*
 * Holds the connection settings for one video channel and runs a stream for it. The full
 * constructor stores the settings and calls play. play builds a connection whose receive, create
 * and read-error callbacks are sent to three abstract methods that a subclass fills in. close
 * shuts that connection down.
 */
package com.elmebex.activity.fragment;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.common.ReadVideoImpl;

import java.net.Socket;

public abstract class VideoPlays {
  public String ip;
  public int port;
  public String deviceId;
  public int linkId;
  public int chm;
  public String clientId;
  /**
   * Set only when play's connection builds without throwing; close works on it.
   */
  ReadVideoImpl video;

  @Override
  public String toString() {
    return "VideoPlays{" + "ip='" + ip + '\'' + ", port=" + port + ", deviceId='" + deviceId + '\'' + ", linkId=" + linkId + ", chm=" + chm + ", clientId='" + clientId + '\'' + '}';
  }

  /**
   * Leaves every setting at its default and does not call play. The caller must set the public
   * fields and then call play.
   */
  public VideoPlays() {
  }

  public VideoPlays(String clientId, String ip, int port, String deviceId, int linkId, int chm) {
    this.clientId = clientId;
    this.ip = ip;
    this.port = port;
    this.deviceId = deviceId;
    this.linkId = linkId;
    this.chm = chm;
    LogUtils.e("bean-->" + toString());
    // Runs while the subclass constructor has not finished, so subclass fields are not yet set
    // when play and any early callbacks run.
    play();
  }

  /**
   * 播放视频
   */
  public void play() {
    try {
      // chm is passed in both the fifth and seventh positions, with linkId between them.
      video = new ReadVideoImpl(ip, port, clientId, deviceId, chm, linkId, chm) {
        @Override
        public void onReceive(byte[] head, byte[] result, int type) {
          LogUtils.e(type + "------onReceiveVideo------" + result.length);
          // Each received packet goes to onResult with its type; the head bytes are not passed on.
          onResult(type, result);

        }

        @Override
        public void onCreate(String mes, Socket socket) {
          onCreatePlay(mes, socket);
        }

        @Override
        public void onCreateErr(String mes, Socket socket) {

        }

        @Override
        public void onReadErr(String mes, Socket socket) {
          onReadErrPlay(mes, socket);
        }
      };
    } catch (Exception e) {
      LogUtils.e(chm + " err read " + e.getMessage());
      e.printStackTrace();
    }

  }

  public abstract void onResult(int type, byte[] result);

  public abstract void onReadErrPlay(String mes, Socket socket);

  public abstract void onCreatePlay(String mes, Socket socket);

  public void close() {
    // Any exception from close is printed and not rethrown. This includes the one raised when play
    // never set video.
    try {
      LogUtils.e("close-->chm-->" + chm);
      video.close();
    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }
}
