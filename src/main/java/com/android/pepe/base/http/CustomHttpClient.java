/*
 * Holds one process-wide HttpClient, built when the class loads and returned by getHttpClient.
 * Every request therefore shares its connection pool and its default cookie store. The client uses
 * HTTP/1.1 with a UTF-8 content charset, with plain http on port 80 and https on port 443.
 */
package com.android.pepe.base.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 全局唯一的 HttpClient：默认的 CookieStore 保存登录后的 session cookie，
 * 多个 Task 同时请求时使用线程安全的连接管理器
 */
public class CustomHttpClient {

	/**
	 * Created once during class initialisation and never rebuilt.
	 */
	private static final HttpClient httpClient = createHttpClient();

	private static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe connection manager lets several tasks send requests through this one
		// client at the same time.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	public static HttpClient getHttpClient() {
		return httpClient;
	}
}
