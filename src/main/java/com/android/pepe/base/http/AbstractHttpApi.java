/*
 * Builds POST requests with one of three bodies and sends them through the HttpClient given to the
 * constructor. The body can be a raw UTF-8 string, a URL-encoded form, or a multipart form with
 * one file. Callers build a request with createHttpPost or createUpload and pass it to
 * executeHttpRequestSuccess, which returns the response text or throws.
 */
package com.android.pepe.base.http;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

/**
 * 组装 POST 请求并执行
 */
public class AbstractHttpApi {

	/**
	 * Supplied by the caller and used for every execute.
	 */
	private final HttpClient httpClient;

	/** clientVersion、debug 调用方传 "" 与开关，这里不使用 */
	public AbstractHttpApi(HttpClient httpClient, String clientVersion, boolean debug) {
		this.httpClient = httpClient;
	}

	/** 请求体为字符串（加密后的报文） */
	public HttpPost createHttpPost(String url, String body) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		// The string is sent as it is, encoded as UTF-8, with no form or multipart framing added.
		httpPost.setEntity(new StringEntity(body, "UTF-8"));
		return httpPost;
	}

	/** 表单提交 */
	public HttpPost createHttpPost(String url, List<NameValuePair> form) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		// The pairs become name=value&name=value in list order, each percent-encoded as UTF-8.
		httpPost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return httpPost;
	}

	/** multipart 上传：表单字段加文件，fileField 为 null 时文件字段名为 "file" */
	public HttpPost createUpload(String url, String fileField, List<NameValuePair> form, File file)
			throws IOException {
		MultipartEntity entity = new MultipartEntity();
		Charset utf8 = Charset.forName("UTF-8");
		for (NameValuePair pair : form) {
			// Each form pair becomes its own UTF-8 text part, in list order, ahead of the file
			// part.
			entity.addPart(pair.getName(), new StringBody(pair.getValue(), utf8));
		}
		// The file part is always added last.
		entity.addPart(fileField == null ? "file" : fileField, new FileBody(file));
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		return httpPost;
	}

	/** 执行请求，返回 UTF-8 的响应内容；状态码不是 200 时抛出异常 */
	public String executeHttpRequestSuccess(HttpPost httpPost) throws IOException {
		HttpResponse response = httpClient.execute(httpPost);
		int code = response.getStatusLine().getStatusCode();
		// The body is read in full before the status check, so the entity is consumed even when
		// the status check then throws.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		// Any status other than exactly 200 throws, including other 2xx codes such as 204. The
		// message carries the code and URI but not the body.
		if (code != 200) {
			throw new IOException("HTTP " + code + ": " + httpPost.getURI());
		}
		return body;
	}
}
