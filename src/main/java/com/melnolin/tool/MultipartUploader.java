/*
 * Sends one multipart/form-data POST with an optional PNG file part and optional text fields, and
 * returns the response body as text. upload opens the connection with the boundary in the
 * Content-Type header. It writes the file part first, then the fields, then the closing boundary,
 * and reads the body only on HTTP 200. Both writers share the boundary and line-ending fields, so
 * the header and the body use the same delimiter.
 */
package com.melnolin.tool;

import com.melnolin.framework.net.UrlRedirector;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 封装上传文件和输入参数的网络请求类
 */
public class MultipartUploader {

	String contentType = "multipart/form-data";
	String boundaryPrefix = "--";
	String boundary = "****************fD4fH3gL0hK7aI6";
	String lineEnd = "\r\n";
	
	/**
	 * 把@param@的值转换成form-data的格式
	 */
	private void writeFormFields(Set<Entry<Object, Object>> params, DataOutputStream os) {
		StringBuilder builder = new StringBuilder();
		
		Iterator<Entry<Object, Object>> iterator = params.iterator();
		Entry<Object, Object> entry = null;
		while(iterator.hasNext()){
			entry = iterator.next();
			// Each field starts with "--" plus the boundary; the value is joined by string
			// concatenation, so a null value is sent as the text "null".
			builder.append(boundaryPrefix + boundary + lineEnd);
			builder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
			builder.append(lineEnd);//头部与内容之间需要一个空行
			builder.append(entry.getValue() + lineEnd);
		}
		
		try {
			// Fields are encoded as UTF-8, while writeFilePart uses writeBytes, which keeps only
			// the low byte of each char.
			os.write(builder.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 把文件转换成字节流
	 */
	private void writeFilePart(byte[] fileBytes, DataOutputStream os) {
		StringBuilder builder = new StringBuilder();
		builder.append(boundaryPrefix + boundary + lineEnd);
		// The part name and the file name are fixed, so every upload is sent as upload_file named
		// avatar.png.
		builder.append("Content-Disposition: form-data; name=\"upload_file\"; filename=\"avatar.png\"" +  lineEnd);
		builder.append("Content-Type: image/png" +  lineEnd);
		builder.append(lineEnd);
		
		try {
			os.writeBytes(builder.toString());
			os.write(fileBytes, 0, fileBytes.length);
			os.writeBytes(lineEnd);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("resource")
	public String upload(String urlString, Set<Entry<Object, Object>> formFields, byte[] fileBytes) {
		HttpURLConnection con = null;
		DataOutputStream os = null;
		BufferedReader reader = null;
		
		try {
			URL url = new URL(UrlRedirector.redirect(urlString));
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(8 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("access_token", ConfigManager.getInstance().getConfig("access_token"));
			con.setRequestProperty("Connection", "keep-alive");
			con.setRequestProperty("Content-Type", contentType + "; boundary=" + boundary);
			con.connect();
			
			os = new DataOutputStream(con.getOutputStream());
			if(fileBytes != null){
				writeFilePart(fileBytes, os);
			}
			if(formFields != null){
				writeFormFields(formFields, os);
			}
			// The closing delimiter is the boundary with "--" on both sides; multipart parsers use
			// it to find the end of the body.
			os.writeBytes(boundaryPrefix + boundary + boundaryPrefix + lineEnd);
			os.flush();
			
			// Any other status, or any exception, returns null; each response line is rejoined
			// with CRLF, so the text ends with a trailing CRLF.
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
				reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
				
				StringBuilder builder = new StringBuilder();
				String line;
				while((line = reader.readLine()) != null){
					builder.append(line + lineEnd);
				}
				return builder.toString();
			}
		} catch(Exception e){
			e.printStackTrace();
			return null;
		} finally{
			try {
				if(os != null) os.close();
				if(reader != null) reader.close();
				if(con != null) con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} 
		}
		
		return null;
	}
}
