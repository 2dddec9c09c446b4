/*
 * Runs one HTTP or HTTPS request on a background thread and reports the status, an error code and
 * the UTF-8 response body to native code through httpRequestFinished, tagged with the qtObjectPtr
 * string. A caller builds the request with createHttpRequest, sets headers with setRawHeader, then
 * starts it with get or post. Headers must come first because a connection refuses request
 * properties once connected. close marks the request closed and disconnects, after which no result
 * is delivered. HTTPS connections get a shared socket factory and hostname verifier that check the
 * certificate chain and then defer to the platform defaults.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpRequest {

	/**
	 * This string constant is also the lock around closed and the result callback. Every
	 * HttpRequest shares it, so callbacks from all requests run one at a time.
	 */
	private static final String TAG = "HttpRequest";
	
	private HttpURLConnection connection = null;
	private String qtObjectPtr = "0"; 
	private boolean closed = false;

    /**
     * Returns null if the URL is malformed, the connection can't be opened or SSL setup fails, and
     * in each case the exception is only printed.
     */
    static HttpRequest createHttpRequest( String url, String qtObjectPtr) {

        try {
            URL httpReqURL = new URL(url);
                
            HttpURLConnection conn = (HttpURLConnection)httpReqURL.openConnection();

            if ( conn instanceof HttpsURLConnection ) {
                HttpsURLConnection sc = (HttpsURLConnection) conn;
                sc.setSSLSocketFactory(getTrustedFactory());
                sc.setHostnameVerifier(getTrustedVerifier());
            }

            return new HttpRequest( conn, qtObjectPtr );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private HttpRequest(HttpURLConnection conn, String qtObjectPtr) {
    	connection = conn;
    	this.qtObjectPtr = qtObjectPtr;
    }

    /**
     * closed is set under the lock before disconnecting, so a callback already running finishes
     * first and none starts afterwards.
     */
    void close() {
    	synchronized(TAG) {
    		closed = true;
    	}
    	connection.disconnect();
    }

    void setRawHeader(String headerName, String headerValue) {
    	connection.setRequestProperty(headerName, headerValue);
    }


    void get() {
    	sendHttpRequestAsync("", false);
    }

    void post(final String content) {
    	sendHttpRequestAsync(content, true);
    }
    
    /**
     * Each call starts a new thread that works on the same connection.
     */
    private void sendHttpRequestAsync(final String content, final boolean b_post) {
    	final HttpURLConnection conn = connection;

		new Thread(new Runnable() {
            @Override
            public void run() {
            	sendHttpRequestSync(conn, content, b_post);
            }
        }).start();

    }

	private void sendHttpRequestSync(HttpURLConnection conn, String content, boolean b_post) {
        // Starts at 3, so a MalformedURLException, whose catch sets nothing, reports 3. Success
        // sets 0, timeouts set 4 and unexpected exceptions set 99.
        int errorCode = 3;
        String response = "";
        int httpStatus = 200;
        
        try {
            conn.setRequestMethod( b_post ? "POST" : "GET" );
            // The connect timeout is 30 s and the read timeout 60 s, and exceeding either raises
            // SocketTimeoutException, which is reported as 4.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);

            if (b_post) {
                // setDoOutput must be true before getOutputStream can carry the body.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
            }

            conn.connect();

            if (b_post) {
                OutputStream outputStream = conn.getOutputStream();
                // The body is encoded with the platform default charset, while the response is
                // decoded as UTF-8.
                outputStream.write(content.getBytes());
                outputStream.flush();
                outputStream.close();
            }
            
            // The status is read before the body, so it is kept even if getInputStream then
            // throws, as it does for error statuses; that case ends in the generic catch with 99.
            httpStatus = conn.getResponseCode();
            InputStream inputStream = conn.getInputStream();   
            
            //read response, decoding only after all bytes are in so multi-byte characters are not split
            byte buf[] = new byte[1024];  
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // For example, a 2500-byte body arrives as 1024, 1024 and 452 bytes, all appended
            // before a single decode.
            for( int ret; (ret = inputStream.read(buf)) != -1; ) {
            	buffer.write( buf, 0, ret );	
            }
            response = new String( buffer.toByteArray(), Charset.forName("utf-8") );
            
            inputStream.close();
            conn.disconnect();
            errorCode = 0;
            
        }catch(SocketException e){
        	e.printStackTrace();
        	// A refused or dropped connection is no network; after close() the result is dropped anyway.
        	errorCode = 3;
        }catch(UnknownHostException e) {              //no net
        	errorCode = 3;
        }catch(SocketTimeoutException err){           //timeout 请求超时
        	errorCode = 4;
        }catch (UnknownServiceException e) {
        	errorCode = 3;
		}catch( MalformedURLException e ) {            //error string for URL
		} catch (Exception e) {
            e.printStackTrace();
            MeetingTool.javaLog( MeetingTool.LOG_LEVEL.WARN, "sendHttpRequestSync ex:" + e.toString() );
            errorCode = 99;
        }
        
        synchronized(TAG) {
        	// Once close has run, the result is dropped instead of reaching native code.
        	if (closed) return;
        	
        	//提交任务后的后续处理过程返回
        	httpRequestFinished( qtObjectPtr, httpStatus, errorCode, response ); 
        }
	}
	
	private native void httpRequestFinished( String qtObjectPtr, int httpStatus, int libcurlCode, String data );


    private static SSLSocketFactory TRUSTED_FACTORY = null;
    private static HostnameVerifier TRUSTED_VERIFIER = null;

    // the platform's default X509 trust manager
    private static X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
        // Initialising with a null KeyStore loads the system's default trusted certificates, and
        // the first X509TrustManager found is used.
        TrustManagerFactory factory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
        factory.init( (KeyStore) null );
        for( TrustManager manager : factory.getTrustManagers() ) {
            if( manager instanceof X509TrustManager ) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException( "No default X509TrustManager" );
    }

    @SuppressLint("TrulyRandom")
	private static SSLSocketFactory getTrustedFactory() throws IOException {
        // The factory is built once and cached, and later calls reuse it.
        if( TRUSTED_FACTORY == null ) {
            try {
                final X509TrustManager defaultTrustManager = getDefaultTrustManager();
                final TrustManager[] managers = new TrustManager[] { new X509TrustManager() {

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return defaultTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    	// A null or empty chain throws IllegalArgumentException. Each
                    	// certificate's validity period is then checked, throwing if any is
                    	// expired or not yet valid, before the default manager validates the
                    	// chain.
                    	if(chain == null){
                    		throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
                        }
                            
                        if(chain.length <= 0) {
                        	throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
                        }

                        for(X509Certificate cert : chain) {
                        	cert.checkValidity();
                        }

                        defaultTrustManager.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public void checkClientTrusted( X509Certificate[] chain, String authType ) {
                    }
                }};

                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, managers, new SecureRandom());
                TRUSTED_FACTORY = sc.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // Wraps the GeneralSecurityException so callers see an IOException that keeps the
                // original as its cause.
                IOException ioException = new IOException( "Security exception configuring SSL context" );
                ioException.initCause( e );
                throw ioException;
            }
        }

        return TRUSTED_FACTORY;
    }

    private static HostnameVerifier getTrustedVerifier(){
        if( TRUSTED_VERIFIER == null ) {
        	TRUSTED_VERIFIER = new HostnameVerifier() {
        		@Override
                public boolean verify(String hostname, SSLSession session) {
                    // Looks up the platform default verifier on every check, so a default set
                    // later still applies.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
        }

        return TRUSTED_VERIFIER;
    }

}
