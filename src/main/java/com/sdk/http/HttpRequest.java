/*
 * Collects form fields with put, then openConnection sends them as a UTF-8 POST body using the
 * request's timeout. Reading the reply and disconnecting are left to HttpTask.readResponse.
 */
package com.sdk.http;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One form POST: url, form fields and a timeout in milliseconds used for connecting and reading.
 */
public class HttpRequest {
  public final String url;
  public final int timeout;
  public final StringBuilder form = new StringBuilder();
  public String tag;

  public HttpRequest(final String url, final int timeout){
    super();
    this.url = url;
    this.timeout = timeout;
  }

  public HttpRequest put(final String name, final String value){
    // Every field after the first gets an '&' in front; for example, put("a","1").put("b","x y")
    // gives a=1&b=x%20y.
    if(this.form.length() != 0){
      this.form.append('&');
    }
    // Only the value is encoded, so names must already be safe to use in a form.
    this.form.append(name).append('=').append(Uri.encode(value));
    return this;
  }

  public String getUrl(){
    return this.url;
  }

  // Opens the connection and sends the form; the response is read by HttpTask.readResponse.
  public HttpURLConnection openConnection(final String url, final boolean followRedirects) throws IOException{
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setInstanceFollowRedirects(followRedirects);
    connection.setRequestMethod("POST");
    connection.setConnectTimeout(this.timeout);
    connection.setReadTimeout(this.timeout);
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    // Closing the stream sends the body; the response is not read here.
    try(OutputStream out = connection.getOutputStream()){
      out.write(this.form.toString().getBytes("UTF-8"));
    }
    return connection;
  }
}
