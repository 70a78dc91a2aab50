/*
 * Sends a request to a URL and hands the outcome to native code through the ProcessEvent callback,
 * tagged with the caller's id. ConnectBySync and ConnectByAsync both go through ConnectBy, which
 * encrypts a non-null message with EncodeBody, Base64-encodes it and POSTs it with version, verify
 * and timestamp headers, or issues a plain GET when the message is null. Every response then
 * reaches ProcessData, which reads the whole body and, when the version header asks for it,
 * Base64-decodes and decrypts it with DecodeBody keyed by the timestamp header. Caught failures
 * are reported as negative error codes with null data rather than thrown.
 */
package galvira;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jni.Natives;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GalviRaGlue 
{
	/**
	 * Header name for the API version; every POST sends it, and ProcessData reads it back to
	 * decide whether the body needs decoding.
	 */
	private final static String		s_strVersion = "HB-APIVER";
	
	/**
	 * Header name for the timestamp; ConnectBy sends the caller's timeStamp in it, and ProcessData
	 * parses it back as the value passed to DecodeBody.
	 */
	private final static String 	s_strTimeStamp = "HB-TIME";	
	
	// Set of callbacks.
	public native static void ProcessEvent( int id, int error, byte[] data );
    
    // Wrapper event, just for  C++
    public static void ProcessEventInner( int id, int error , byte[] data )
    {
        // Every result in this file goes out through this call: error is 200 with the body on
        // success, the HTTP status for a non-200 reply, or a negative code, and data is null
        // unless error is 200.
        ProcessEvent( id, error,  data );
    }
	

	/**
	 * Turns a response into a ProcessEvent call; the body is delivered only for status 200 with a
	 * non-empty entity that reads and, if required, decodes cleanly, and each earlier exit reports
	 * its own code.
	 */
	public static void ProcessData ( HttpResponse	kHttpResponse, int id )
	{
		if ( null == kHttpResponse )
		{
			// -1: no response object at all.
			ProcessEventInner( id, -1, null );
			return;
		}
		
		// Status Code 체크.
		int		iResponseCode	= kHttpResponse.getStatusLine().getStatusCode();
		
		// 200 이 아니면
		if ( HttpStatus.SC_OK != iResponseCode )
		{
			// A non-200 status such as 404 becomes the error code itself, and the body is not
			// read.
			ProcessEventInner( id, iResponseCode, null );
		}
		else
		{
			// 컨텐츠 얻기. 
			HttpEntity				kHttpEntity	= kHttpResponse.getEntity();
			
			if ( null == kHttpEntity )
			{
				// -2: the response has no entity, so there is no body to read.
				ProcessEventInner( id, -2, null );
				return;
			}
			
			// InputStream Creation
			BufferedInputStream	kInputStream;
		
			try 
			{
				// -3 covers the entity refusing to give its stream (IllegalStateException), and -4
				// covers an I/O failure while opening it.
				kInputStream	= new BufferedInputStream(kHttpEntity.getContent());
			} 
			catch (IllegalStateException e) 
			{
				e.printStackTrace();
				ProcessEventInner( id, -3, null  );
				return;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				ProcessEventInner( id, -4, null  );
				return;
			}
	
			// 헤더에 담겨있는 API 버전을 읽으면서 복호화가 필요하면 확인한다.
			Header[] kHeaders = kHttpResponse.getAllHeaders();
	
			// Without the headers, the body is not decoded and the timestamp stays 0; if a header
			// repeats, the last one wins because the loop overwrites.
			boolean			bNeedDecode		= false;
			long			lTimeStamp		= 0;
			
			if ( null != kHeaders)
			{
				for ( Header kHeader : kHeaders )
				{
					if ( s_strVersion.equals( kHeader.getName() ) )
					{
						// Versions are compared as floats: "1.2" or "2.0" turn decoding on, and
						// "1.1" turns it off.
						float fVersion	= Float.parseFloat( kHeader.getValue() );
	
						// 복호화가 필요한 버전이면
						if( 1.2f <= fVersion )
						{
							bNeedDecode		= true;
						}
						else
						{
							bNeedDecode		= false;
						}
					}
					else if ( s_strTimeStamp.equals( kHeader.getName() ))
					{
						// The parsed value is what DecodeBody later hands to GetSecretKey to
						// rebuild the key.
						lTimeStamp	= Long.parseLong( kHeader.getValue() );
					}
				}
			}
			
			// getContentLength returns -1 when the length is unknown (for example, chunked); 0
			// means an empty body and goes to the -6 branch.
			long 		lContentLength	= kHttpEntity.getContentLength();
	
			// 길이를 모르면(-1, chunked) 끝까지 읽는다.
			if ( 0 != lContentLength )
			{
				// A known length sizes the buffer exactly; an unknown one starts at 1024 bytes and
				// grows as needed.
				byte[]			aBuffer			= new byte[ 0 < lContentLength ? (int)lContentLength : 1024 ];
	            
	            int iRead = 0;
	            try 
	            {
	                while(true)
	                {
	                	// A full buffer doubles only in unknown-length mode: 1024, 2048, 4096 and
	                	// so on. With a known length of 500, once iRead reaches 500 the read below
	                	// asks for 0 bytes, gets 0, and the loop ends.
	                	if ( 0 > lContentLength && iRead == aBuffer.length )
	                		aBuffer = Arrays.copyOf( aBuffer, aBuffer.length * 2 );
	                	int iReaded = kInputStream.read( aBuffer, iRead, aBuffer.length - iRead );
	                	// -1 marks end of stream, and 0 comes only when no room is left, so either
	                	// one ends reading.
	                	if( iReaded <= 0 )
	                		break;
	                	
	                    iRead += iReaded;
	                }
	                kInputStream.close();
	                // Trims a grown buffer to the bytes actually read, so 1500 bytes in a 2048
	                // buffer become a 1500-byte array; a known-length buffer is passed on at its
	                // declared size.
	                if ( 0 > lContentLength )
	                	aBuffer = Arrays.copyOf( aBuffer, iRead );
	            } 
	            catch (IOException e) 
	            {
	                e.printStackTrace();
					// -5: reading failed partway, and any partial data is dropped.
					ProcessEventInner( id, -5, null  );
					return;
	            }
	            
				// decode가 필요하면 
				if ( true == bNeedDecode )
				{
					try 
					{
						// The body arrives as Base64 text, so it becomes raw ciphertext before
						// decryption; both this step and decryption report -7.
						aBuffer	= Base64.decode( aBuffer );
					} 
					catch (Base64DecoderException e) 
					{
						e.printStackTrace();
						ProcessEventInner( id, -7, null  );
						return;
					}
					// Uses the HB-TIME value, or 0 if the header was absent; DecodeBody returns
					// null on any crypto failure.
					aBuffer	= DecodeBody(aBuffer,lTimeStamp );
					if ( null == aBuffer )
					{
						ProcessEventInner( id, -7, null  );
						return;
					}
				}
				
				// 읽은 것을 처리하도록 Java Wrapper를 호출한다.
				ProcessEventInner( id, iResponseCode, aBuffer );
			}
			else
			{
				// Reached only for a declared length of 0, so this always logs 0.
				Log.i( "GalviRaGlue", String.format("ContentLength : %d", (int)lContentLength ) );
				// -6: empty body.
				ProcessEventInner( id, -6, null  );
			}
			
		}		
	}
	
	/**
	 * Builds, sends and closes one request per call with its own HttpClient. bAsync only chooses
	 * whether the response goes through GalviRaGlueHandler or straight to ProcessData; in both
	 * cases execute finishes the processing before it returns.
	 */
	private static void ConnectBy( String strURL, String strMsg, final int id, String strVersion, boolean bAsync, long timeStamp )
	{
		HttpRequestBase		kHttpRequest	= null;

		// 본문
		String		strContent;
		// Stays empty for GET, which sends no verify header.
		String		strVerify	= "";
				
		// 내용이 있으면 POST, 없으면 GET
		boolean	bContent	= ( null != strMsg );
		
		// A null message means a GET with no body, custom headers or encryption; any other
		// message, even an empty one, is encrypted and POSTed.
		if ( true == bContent )
		{
			// The verify input joins the plain message, the version, the last four digits of
			// timeStamp and a fixed salt; for example, timeStamp 98765 contributes "8765".
			try
			{
				// verify 정보 생성;
				strVerify = Natives.sha1( strMsg + strVersion + Long.toString(timeStamp%10000) + "<VERIFY_SALT>" );
			} 
			catch (NoSuchAlgorithmException e1) 
			{
				e1.printStackTrace();
				// -11: the verify value could not be computed, and nothing is sent.
				ProcessEventInner( id, -11, null  );
				return;
			}
			
			// 본문
			byte[]			aInput	= strMsg.getBytes();
			
	        // Encrypts the platform-charset bytes of the message with the key derived from
	        // timeStamp, the same value sent in HB-TIME below.
	        byte[] aEncryptedInput = EncodeBody( aInput, timeStamp );
			
	    	if ( null == aEncryptedInput )
	    	{
				// -12 covers both encryption and Base64 encoding returning null.
				ProcessEventInner( id, -12, null  );
	    		return;
	    	}
	
	    	// Base64로 인코딩된 텍스트를 집어넣는다.
	    	strContent = Base64.encode( aEncryptedInput );
	    	
	    	if ( null == strContent )
	    	{
				ProcessEventInner( id, -12, null  );
	    		return;
	    	}
	
			StringEntity	kEntity = null;
			
			try 
			{
				// -13: StringEntity rejected the UTF-8 charset name.
				kEntity = new StringEntity( strContent, "UTF-8" );
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				ProcessEventInner( id, -13, null  );
				return;
			}
			
			// POST Http 생성.
			HttpPost kHttpPost		= new HttpPost( strURL );
			
			kHttpPost.addHeader("Content-Type","text/html");
			kHttpPost.addHeader("charset", "UTF-8" );
	
			// 버전 얻기. 
			kHttpPost.addHeader(s_strVersion, strVersion );
			
			kHttpPost.addHeader("HB-VERIFY", strVerify	);
			
			// Sends the full value, while only its last four digits went into the verify input.
			kHttpPost.addHeader( s_strTimeStamp, Long.toString( timeStamp ) );

			// 컨텐츠 세팅. 
			kHttpPost.setEntity( kEntity);
			
			kHttpRequest	= kHttpPost;
		}
		else
		{
			// GET Http 생성.
			kHttpRequest	= new HttpGet( strURL );
		}
	
		// 20초 타임 아웃.
		HttpParams 		kHttpParameters = new BasicHttpParams();
		

		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(kHttpParameters, 20000);
		
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		
		HttpConnectionParams.setSoTimeout(kHttpParameters, 20000);
		
		// A linger of 0 makes sockets close at once on shutdown instead of waiting to flush.
		HttpConnectionParams.setLinger(kHttpParameters, 0	);

		// Http Client 생성.
		DefaultHttpClient 	kHttpClient	= new DefaultHttpClient(kHttpParameters);
	
		// 응답 받음. 
		HttpResponse	kHttpResponse;
		
		try 
		{
			if ( bAsync )
			{
				// The handler runs ProcessData inside execute, and this return still passes
				// through the finally shutdown.
				kHttpClient.execute( kHttpRequest, new GalviRaGlueHandler(id) );
				return;
			}
			else
			{
				// The connection stays open until the finally block shuts the manager down, which
				// happens after ProcessData has read the body.
				kHttpResponse	= kHttpClient.execute(kHttpRequest);
				ProcessData(kHttpResponse,id);
			}
			
			
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			// -14: HTTP protocol error; -15 below covers any other I/O failure, including the
			// 20-second connect and read timeouts.
			ProcessEventInner( id, -14, null  );
			return;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			ProcessEventInner( id, -15, null  );
			return;
		}
		finally
		{
			// 요청마다 만든 Client의 연결을 닫는다.
			kHttpClient.getConnectionManager().shutdown();
		}
	}
	public static void ConnectBySync( String strURL, String strMsg, final int id, String strVersion, long timeStamp )
	{
		// Response handling finishes before this returns.
		ConnectBy( strURL, strMsg, id, strVersion, false, timeStamp);
	}
	
	public static void ConnectByAsync( String strURL, String strMsg, final int id, String strVersion, long timeStamp )
	{
		// Also returns only after the response is handled, because execute calls the handler.
		ConnectBy( strURL, strMsg, id, strVersion, true, timeStamp);
	}
	
	/**
	 * Native source of the key input for a timestamp; the timestamped EncodeBody and DecodeBody
	 * hash its result.
	 */
	public native static String GetSecretKey(long timeStamp);

	// 암호화에 쓰는 IV (0으로 채워짐)
	static final byte[]					s_aIV			= new byte[16];
	/**
	 * Shared by all four cipher methods and built once in the static block from s_aIV.
	 */
	static final IvParameterSpec		s_kIvParameterSpec;
	
	static
	{
		// 암호화 정보 처리 모듈 
		s_kIvParameterSpec = new IvParameterSpec(s_aIV);

	}
	
	/**
	 * Encrypts with AES-CBC using a key made from the first 16 hex characters of the MD5 of
	 * GetSecretKey(lServerTime), taken as 16 ASCII bytes. Returns null on any failure so the
	 * caller reports a single code. Being static synchronized, this and the other three cipher
	 * methods run one at a time.
	 */
	public static synchronized byte[] EncodeBody( byte[] aInput, long lServerTime )
	{
		Cipher						kCipher;
		
		// 암호화 하기 위한 Cipher 생성. 
		try 
		{
			kCipher	= Cipher.getInstance("AES/CBC/PKCS7Padding");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		MessageDigest kMessageDigest = null; 

		try 
		{
			kMessageDigest = MessageDigest.getInstance("MD5");
		} 
		catch (NoSuchAlgorithmException e1) 
		{
			e1.printStackTrace();
			return null;
		} 

        // 암호화 입력.
        String          strInput    = GetSecretKey(lServerTime);
        byte[]          aOutput     = kMessageDigest.digest(strInput.getBytes());

        String strOutput    = new String();
        
        for ( int i = 0 ;  i < aOutput.length ; i++ )
        {
        	// MD5 gives 16 bytes, and %02x prints each as two lowercase hex digits (a byte of -1
        	// gives "ff"), for 32 characters.
        	strOutput	+= String.format( "%02x", aOutput[i] );
        }
        
        // 16자리보다 길면 짜른다. 
        if ( 16 < strOutput.length() )
        {
        	// Keeping 16 characters means only the first 8 digest bytes shape the key, and their
        	// 16 ASCII bytes make a 128-bit AES key.
        	strOutput	= strOutput.substring(0, 16 );
        }
        
        // Secret Key 생성
        SecretKeySpec 	kSecretKeySpec					= new SecretKeySpec( strOutput.getBytes() , "AES");
        
        // 암호화 하기 전 암호화 정보 수정

		// 암호화 정보 갱신. 
		try 
		{
			// Each call builds a fresh Cipher, so only the IV spec is shared between calls.
			kCipher.init( Cipher.ENCRYPT_MODE, kSecretKeySpec, s_kIvParameterSpec);
		} 
		catch( InvalidKeyException e )
		{
			e.printStackTrace();
			return null;
		} 
		catch (InvalidAlgorithmParameterException e) 
		{
			e.printStackTrace();
			return null;
		}
	
		// 암호화 시작. 
		try 
		{
			return kCipher.doFinal(aInput);
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
		} 
		catch (BadPaddingException e) 
		{
			e.printStackTrace();
		}

		return( null );
		
	}
	/**
	 * Same steps as the timestamped overload, but the key comes from a fixed input string instead
	 * of GetSecretKey.
	 */
	public static synchronized byte[] EncodeBody( byte[] aInput )
	{
		Cipher						kCipher;
		
		// 암호화 하기 위한 Cipher 생성. 
		try 
		{
			kCipher	= Cipher.getInstance("AES/CBC/PKCS7Padding");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		MessageDigest kMessageDigest = null; 

		try 
		{
			kMessageDigest = MessageDigest.getInstance("MD5");
		} 
		catch (NoSuchAlgorithmException e1) 
		{
			e1.printStackTrace();
			return null;
		} 

        // 암호화 입력.
        String          strInput    = "<SECRET_KEY_INPUT>";
        byte[]          aOutput     = kMessageDigest.digest(strInput.getBytes());

        String strOutput    = new String();
        
        for ( int i = 0 ;  i < aOutput.length ; i++ )
        {
        	strOutput	+= String.format( "%02x", aOutput[i] );
        }
        
        // 16자리보다 길면 짜른다. 
        if ( 16 < strOutput.length() )
        {
        	strOutput	= strOutput.substring(0, 16 );
        }
        
        // Secret Key 생성
        SecretKeySpec 	kSecretKeySpec					= new SecretKeySpec( strOutput.getBytes() , "AES");
        
        // 암호화 하기 전 암호화 정보 수정

		// 암호화 정보 갱신. 
		try 
		{
			kCipher.init( Cipher.ENCRYPT_MODE, kSecretKeySpec, s_kIvParameterSpec);
		} 
		catch( InvalidKeyException e )
		{
			e.printStackTrace();
			return null;
		} 
		catch (InvalidAlgorithmParameterException e) 
		{
			e.printStackTrace();
			return null;
		}
	
		// 암호화 시작. 
		try 
		{
			return kCipher.doFinal(aInput);
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
		} 
		catch (BadPaddingException e) 
		{
			e.printStackTrace();
		}

		return( null );
		
	}

	/**
	 * Reverses EncodeBody(byte[], long): the same timestamp rebuilds the same key. Returns null on
	 * any failure; a wrong key typically surfaces as BadPaddingException.
	 */
	public static synchronized byte[] DecodeBody( byte[] aInput, long lServerTime  )
	{
		Cipher						kCipher;
		
		// 복호화 하기 위한 Cipher 생성. 
		try 
		{
			kCipher	= Cipher.getInstance("AES/CBC/PKCS7Padding");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		MessageDigest kMessageDigest = null; 

		try 
		{
			kMessageDigest = MessageDigest.getInstance("MD5");
		} 
		catch (NoSuchAlgorithmException e1) 
		{
			e1.printStackTrace();
			return null;
		} 

        // 암호화 입력.
        String          strInput    = GetSecretKey(lServerTime);
        byte[]          aOutput     = kMessageDigest.digest(strInput.getBytes());

        String strOutput    = new String();
        
        for ( int i = 0 ;  i < aOutput.length ; i++ )
        {
        	strOutput	+= String.format( "%02x", aOutput[i] );
        }
        
        // 16자리보다 길면 짜른다. 
        if ( 16 < strOutput.length() )
        {
        	strOutput	= strOutput.substring(0, 16 );
        }
        // Secret Key 생성
        SecretKeySpec 	kSecretKeySpec					= new SecretKeySpec( strOutput.getBytes() , "AES");
        
		// 복호화 정보 갱신. 
		try 
		{
			kCipher.init( Cipher.DECRYPT_MODE, kSecretKeySpec, s_kIvParameterSpec);
		} 
		catch( InvalidKeyException e )
		{
			e.printStackTrace();
			return null;
		} 
		catch (InvalidAlgorithmParameterException e) 
		{
			e.printStackTrace();
			return null;
		}
	
		// 복호화 시작. 
		byte[] aDecrypted;
		
		try 
		{
			// Input must be a whole number of 16-byte blocks; otherwise IllegalBlockSizeException
			// leads to null.
			aDecrypted	= kCipher.doFinal(aInput);
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (BadPaddingException e) 
		{
			e.printStackTrace();
			return null;
		}
		return( aDecrypted );
	}

	/**
	 * Decrypts what EncodeBody(byte[]) produces, using the same fixed key input.
	 */
	public static synchronized byte[] DecodeBody( byte[] aInput )
	{
		Cipher						kCipher;
		
		// 복호화 하기 위한 Cipher 생성. 
		try 
		{
			kCipher	= Cipher.getInstance("AES/CBC/PKCS7Padding");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		MessageDigest kMessageDigest = null; 

		try 
		{
			kMessageDigest = MessageDigest.getInstance("MD5");
		} 
		catch (NoSuchAlgorithmException e1) 
		{
			e1.printStackTrace();
			return null;
		} 

        // 암호화 입력.
        String          strInput    = "<SECRET_KEY_INPUT>";
        byte[]          aOutput     = kMessageDigest.digest(strInput.getBytes());

        String strOutput    = new String();
        
        for ( int i = 0 ;  i < aOutput.length ; i++ )
        {
        	strOutput	+= String.format( "%02x", aOutput[i] );
        }
        
        // 16자리보다 길면 짜른다. 
        if ( 16 < strOutput.length() )
        {
        	strOutput	= strOutput.substring(0, 16 );
        }
        // Secret Key 생성
        SecretKeySpec 	kSecretKeySpec					= new SecretKeySpec( strOutput.getBytes() , "AES");
        
		// 복호화 정보 갱신. 
		try 
		{
			kCipher.init( Cipher.DECRYPT_MODE, kSecretKeySpec, s_kIvParameterSpec);
		} 
		catch( InvalidKeyException e )
		{
			e.printStackTrace();
			return null;
		} 
		catch (InvalidAlgorithmParameterException e) 
		{
			e.printStackTrace();
			return null;
		}
	
		// 복호화 시작. 
		byte[] aDecrypted;
		
		try 
		{
			aDecrypted	= kCipher.doFinal(aInput);
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (BadPaddingException e) 
		{
			e.printStackTrace();
			return null;
		}
		return( aDecrypted );
	}
}
