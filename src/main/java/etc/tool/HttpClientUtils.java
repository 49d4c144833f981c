/*
 * Blocking HTTP helpers built on HttpURLConnection that report outcomes as strings instead of
 * exceptions. requestPost returns the body on HTTP 200 and otherwise the literal "network_error"
 * or "error". requestPostWithFallback retries once with a longer timeout when it gets either
 * literal. sendCount reads the body but reports only "result_ok". Both request methods read
 * through readStream, whose null return marks a read failure. The calls block, so they belong off
 * Android's main thread, which rejects network access.
 */
package etc.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpClientUtils 
{
  
	/**
	 * Collects all bytes and decodes them with the platform default charset through
	 * ByteArrayOutputStream.toString(). A null stream yields an empty string, while any read
	 * failure yields null, which callers turn into "network_error".
	 */
	private static String readStream(InputStream is) 
	{
		String strResponse = null;
		StringBuffer buffer = new StringBuffer();
		byte[] b = new byte[8192];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int read;
		if (is != null) 
		{
			try
			{
				while((read = is.read(b)) != -1) 
				{
					bos.write(b, 0, read);
				}
				buffer.append(bos.toString());
			} 
			catch(SocketTimeoutException e)
			{
				e.printStackTrace();
				return null;
			}
			catch(IOException e) 
			{
				e.printStackTrace();
				return null;
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
				return null;
			} 
		}
  
		strResponse = buffer.toString();

		return strResponse;
	}

	/**
	 * No request method or body is set, so the connection's default method is used. timeout is in
	 * milliseconds and applies both to connecting and to each read. Any status other than 200
	 * returns "network_error".
	 */
	public static String requestPost(String strUrl, int timeout) 
	{
		WallpaperUtils.logDebug("apptool", "_requestPost Url : " + strUrl);
	
		HttpURLConnection urlConnection = null;
		
		try 
		{ 
			urlConnection = (HttpURLConnection) (new URL(strUrl).openConnection());
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);
			
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				InputStream inputStream = urlConnection.getInputStream();
				
				String strResult = HttpClientUtils.readStream(inputStream);
				if (strResult == null) {
					urlConnection.disconnect();
					return "network_error";
				}					
					

				urlConnection.disconnect();
				return strResult;
			}				 
			else 
			{
				WallpaperUtils.logError("apptool", "HttpStatus : " + urlConnection.getResponseCode());
				urlConnection.disconnect();
				return "network_error";
			}
				
					
			
		}
		catch (MalformedURLException mf) 
		{
			mf.printStackTrace();
			WallpaperUtils.logError("apptool", "err url 1 : " + strUrl);
			if (urlConnection != null) urlConnection.disconnect();
			return "network_error";
				
		}
		catch (ConnectException ex) 
		{
			ex.printStackTrace();
			WallpaperUtils.logError("apptool", "err url 2 : " + strUrl);
			if (urlConnection != null) urlConnection.disconnect();
			return "network_error";
		}
		catch (UnknownHostException uh) 
		{
			uh.printStackTrace();
			WallpaperUtils.logError("apptool", "err url 3 : " + strUrl);
			if (urlConnection != null) urlConnection.disconnect();
			return "network_error";
		} 
		catch (SocketTimeoutException e) 
		{
			e.printStackTrace();
			WallpaperUtils.logError("apptool", "err url 4 : " + strUrl);
			if (urlConnection != null) urlConnection.disconnect();
			return "network_error";
		} 
		catch (InterruptedIOException e) 
		{
			// SocketTimeoutException is a subclass of InterruptedIOException and is caught above,
			// so only other interruptions reach this block, and they yield "error" rather than
			// "network_error".
			e.printStackTrace();
			WallpaperUtils.logError("apptool", "err url 5 (인터럽트) : " + strUrl);
			if (urlConnection != null) urlConnection.disconnect();
			return "error";
		} 
		catch(IOException e) 
		{
			e.printStackTrace();
			WallpaperUtils.logError("apptool", "err url 6 : " + strUrl);
			if (urlConnection != null) urlConnection.disconnect();
			return "network_error";
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
			WallpaperUtils.logError("apptool", "err url 7 : " + strUrl);
			if (urlConnection != null) urlConnection.disconnect();
			return "error";
		} 
		
	}
	
	public static String requestPostWithFallback(String strUrl) 
	{  
		WallpaperUtils.logDebug("apptool", "requestPost Url : " + strUrl);
		
		String strResponse = HttpClientUtils.requestPost(strUrl, 2000);
		
		// The strings are compared by reference, which matches because requestPost returns these
		// same literal constants; a response body that merely equals this text is not treated as a
		// failure. The first try uses 2000 ms and the one retry uses 5000 ms.
		if ("network_error" == strResponse || "error" == strResponse) {
			strResponse = HttpClientUtils.requestPost(strUrl, 5000);
		}
		
		return strResponse; 
	}
	
	/**
	 * Sends the request for its side effect: on HTTP 200 the body is read to completion, then
	 * discarded, and the result is "result_ok". Connect timeout is 5000 ms and read timeout is
	 * 3000 ms. The finally block disconnects on every path, including those that already
	 * disconnected explicitly.
	 */
	public static String sendCount(String strUrl) 
	{
		WallpaperUtils.logError("apptool", "sendCount Url : " + strUrl);
		HttpURLConnection urlConnection = null;
	
		try 
		{ 
			urlConnection = (HttpURLConnection) (new URL(strUrl).openConnection());
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(3000);
			
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				InputStream inputStream = urlConnection.getInputStream();
				
				String strResult = HttpClientUtils.readStream(inputStream);
				if (strResult == null) {
					urlConnection.disconnect();
					return "network_error";
				}					
					

				urlConnection.disconnect();
				return "result_ok";
			}				 
			else 
			{
				WallpaperUtils.logError("apptool", "HttpStatus : " + urlConnection.getResponseCode());
				urlConnection.disconnect();
				return "network_error";
			}
				
					
			
		}
		catch (MalformedURLException mf) 
		{
			mf.printStackTrace();
			return "network_error";
				
		}
		catch (ConnectException ex) 
		{
			ex.printStackTrace();
			return "network_error";
		}
		catch (UnknownHostException uh) 
		{
			uh.printStackTrace(); 
			return "network_error";
		} 
		catch (SocketTimeoutException e) 
		{
			e.printStackTrace();
			return "network_error";
		} 
		catch(IOException e) 
		{
			e.printStackTrace();
			return "network_error";
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
			return "error";
		} 
		finally
		{
			if (urlConnection != null) urlConnection.disconnect();
		}
	} 
}
