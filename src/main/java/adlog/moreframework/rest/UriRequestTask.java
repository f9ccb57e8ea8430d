package adlog.moreframework.rest;

import adlog.more.transport.MoRE;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Executes one HTTP request, passes the response to the handler, then reports completion.
 * Completion goes to the provider, or, without one, the service connection is marked as down. All
 * fields are cleared at the end of run.
 */
public class UriRequestTask implements Runnable {
    /**
     * The transaction tag assigned to this request by the Content Provider.
     */
    private String mRequestTag;

    /**
     * The instance of the current request handler.
     */
    private ResponseHandler mHandler;

    /**
     * The application context supplied by the consumer of this class.
     */
    protected Context mAppContext;

    /*
    * CONSTRUCTOR
    */

    public UriRequestTask(String requestText, RESTfulContentProvider siteProvider,
                             HttpUriRequest request, ResponseHandler handler, Context appContext)
    {
        // initialize instance variables
        mRequestTag = requestText;
        mSiteProvider = siteProvider;
        mRequest = request;
        mHandler = handler;
        mAppContext = appContext;
        mHttpClient = null;
    }

    public UriRequestTask(HttpUriRequest request, ResponseHandler handler,
                          Context appContext)
    {
        // With no provider, the finally block in run sets the connection status to false after
        // every request, successful or not.
        this(null, null, request, handler, appContext);
    }

    /**
     * The Apache HTTP client object that executes the HTTP request.
     */
    private HttpClient mHttpClient;

    /**
     * The HTTP request object wrapped by this transaction.
     */
    private HttpUriRequest mRequest;

    /**
     * A simulated response code for testing purposes. If the value is not
     * negative, then a RawResponse object is returned by execute and a real
     * network connection is not used.
     */
    private int mRawResponse = -1;

    /**
     * The instance of the Content Provider that created this task.
     */
    private RESTfulContentProvider mSiteProvider;

    private static final String LOG_SOURCE = UriRequestTask.class.getSimpleName() + ": ";

    public void setRawResponse(int responseCode)
    {
        mRawResponse = responseCode;
    }

    /*
  *  METHODS THAT IMPLEMENT THE RUNNABLE INTERFACE
  */

    /**
     * Implementation of the run method from the Runnable interface. This is
     * where we do the actual work of executing the transaction.
     */
    public void run()
    {
        HttpResponse response = null;

            Log.i(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "run-1");

        try
        {

            Log.i(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "run-2 voor execute request");

            // An IOException from execute has already set the connection status false once. The
            // catch below does it again.
            response = execute(mRequest);

            // A raw response goes through the same logging and handler path as a real one.
            MoRE.writeToWebCallsStatusLog("RESPONSE;" + mRequest.getURI().toString() + ";"+String.valueOf(response.getStatusLine()));

            mHandler.handleResponse(response, getUri());
        } catch (IOException e) {
            MoRE.writeToLog(LOG_SOURCE+"["+Thread.currentThread().getId()+"]: " + "IOException processing asynch reques. err="+e.getMessage());
            try {
            if (MoRE.processTasksServiceBound) {
                if (MoRE.processTasksService != null) {
                  MoRE.processTasksService.setConnectionStatus(false);
                }
            }
              
	        }
	        catch (RemoteException ex) {
	        	MoRE.writeToLog(LOG_SOURCE+"["+Thread.currentThread().getId()+"]: " + "Connectie status:=false in getTasksService kan niet gezet worden. err="+ex.getMessage());
	        }
            catch (Exception ex2) {
	        	MoRE.writeToLog(LOG_SOURCE+"["+Thread.currentThread().getId()+"]: " + "exception2 processing asynch reques. err="+ex2.getMessage());
			} 
        } catch (Exception ex) {
            // Any other failure, including one thrown by the handler, is only logged. The
            // connection status is left alone.
            MoRE.writeToWebCallsStatusLog("EXECUTIONFAILED;" + mRequest.getURI().toString() +";" + ex.getMessage());
            MoRE.writeToLog(LOG_SOURCE+"["+Thread.currentThread().getId()+"]: " + "exception3 processing asynch request. err="+ex.getMessage());
        } finally {

            // if a content provider is set, then tell it that we
            // have completed the task.
            if (mSiteProvider != null) {
            		// The provider gets the completion notice in every outcome.
            		mSiteProvider.requestComplete(mRequestTag);	
            } 
            else 
            {
                try
                {
              	if (MoRE.processTasksServiceBound){
	              	if (MoRE.processTasksService != null){
	              		MoRE.processTasksService.setConnectionStatus(false);
	              	}
              	}
                }
                catch (RemoteException ex) {
	            	MoRE.writeToLog(LOG_SOURCE+"["+Thread.currentThread().getId()+"]: " + "Connectie status:=false in getTasksService kan niet gezet worden. err="+ex.getMessage());
	            }
          	}

            // The client exists only if execute got past the raw-response check.
            if (mHttpClient != null)
            {
                mHttpClient.getConnectionManager().shutdown();
            }

            mHttpClient = null;
            mRequestTag = null;
            mSiteProvider = null;
            mRequest = null;

            if (mHandler != null) {
              mHandler.cleanupGarbage();
              mHandler = null;
            }

            mAppContext = null;

            // force a garbage collection.
            Runtime.getRuntime().gc();
        }
    }

    /*
     * HELPER METHODS
     */

    /**
     * Executes this transaction and returns an HTTP response.
     *
     * @return HttpResponse The HTTP response from the transaction execution.
     * @throws IOException An exception is thrown if a problem occurs during the
     * transaction.
     */
    private HttpResponse execute(HttpUriRequest request) throws IOException
    {
        // return the raw response if requested by the consumer.
        if (mRawResponse >= 0)
        {
            return new RawResponse(mAppContext, mRawResponse);
        }
        // get a response from the Internet and return it.
        mHttpClient = new DefaultHttpClient();
        try {
        	MoRE.writeToWebCallsStatusLog("EXECUTE;" + request.getURI().toString() + ";STARTING");
        	// The client is stored in the field so run can shut down its connection manager.
        	HttpResponse response = mHttpClient.execute(request);	
        	return response;
        } catch (IOException e) {
            MoRE.writeToWebCallsStatusLog("EXECUTIONFAILED;" + request.getURI().toString() + ";"+e.getMessage());
            MoRE.writeToLog(LOG_SOURCE+"["+Thread.currentThread().getId()+"]: " +"HttpResponse execute IOException. err="+e.getMessage());
  		  try {
  		  // The service is only called while bound and non-null. A RemoteException or any other
  		  // failure here is logged and does not replace the IOException.
  		  if (MoRE.processTasksServiceBound){
  			  if (MoRE.processTasksService != null){
  		  		MoRE.processTasksService.setConnectionStatus(false);
  			  }
  		  }
  		 }
  		  catch (RemoteException ex) {
  			  MoRE.writeToLog(LOG_SOURCE+"["+Thread.currentThread().getId()+"]: " + "Connectie status:=false in getTasksService kan niet gezet worden[1]. err="+ex.getMessage());
  		  }
  		  catch (Exception ex2) {
	          MoRE.writeToLog(LOG_SOURCE+"["+Thread.currentThread().getId()+"]: " + "Connectie status:=false in getTasksService kan niet gezet worden[2]. err="+ex2.getMessage());
	        }
        // The original exception is rethrown after the status update, so run still sees the
        // failure.
        throw e;
        }
    }

    /**
     * Returns the URI associated with the HTTP transaction.
     *
     * @return Uri The URI associated with the HTTP transaction.
     */
    public Uri getUri()
    {
        // return the URI represented by the request.
        return Uri.parse(mRequest.getURI().toString());
    }

}
