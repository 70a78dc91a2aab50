/*
 * Passes a response from HttpClient's execute to GalviRaGlue.ProcessData under the request id
 * given at construction.
 */
package galvira;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

//Create a custom response handler
public class GalviRaGlueHandler implements ResponseHandler<Object>  
{
	public int iObject;
	public GalviRaGlueHandler(int iObject) 
	{
		this.iObject = iObject;
	}
	
	public Object handleResponse(final HttpResponse response) throws ClientProtocolException, IOException 
	{
		GalviRaGlue.ProcessData( response, iObject );
		// Returns null because everything is reported through the native callback.
		return null;
	}
	
}
