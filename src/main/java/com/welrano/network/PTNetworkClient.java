/*
 * Runs each request through a fixed order of hooks: this client's onConnectStart, the request's
 * onConnectStart, the subclass's _connect, then the request's and the client's onConnectStop.
 * Subclasses supply the transport and the network check. The async flag, true by default, decides
 * whether that sequence runs on a new thread guarded by a watchdog or on the caller's own thread.
 */
package com.welrano.network;

import android.util.Log;

import com.welrano.utils.PTDebug;

public abstract class PTNetworkClient
{
	private static final String TAG = "NetworkClient" ;
	
	protected static final int REQUEST_TIMEDOUT = 10000 ;
	protected boolean async = true;
	
	protected PTNetworkClient()
	{
	}
	
	public abstract boolean isNetworkAvailable();
	protected abstract void onConnectStart(PTRequest request) ;
	protected abstract void onConnectStop(PTRequest request) ;
	protected abstract void _connect(PTRequest request);
	
	public void setAsync(boolean async)
	{
		this.async = async;
	}
	
	public boolean isAsync()
	{
		return async;
	}
	public void connect(final PTRequest request)
	{
		 Log.e(TAG, "NetworkClient  connect");
		// When async, connect returns at once and the response arrives on the connect thread, not
		// on the caller's thread.
		if (async)
		{
		    final Thread connectThread = new Thread()
			{
			    @Override
			    public void run() 
			    {
			    	onConnectStart(request);
			    	request.onConnectStart() ;
			    	_connect(request) ;
			    	request.onConnectStop() ;
			    	onConnectStop(request);
			    }
			};
	
			// Watchdog: interrupts the connect thread if it runs past the timeout
			Thread daemonThread = new Thread()
			{
			    public void run()
			    {
			    	try 
			    	{
			    		Thread.sleep(REQUEST_TIMEDOUT + 1000) ;
			    	} 
			    	catch (InterruptedException e) 
			    	{
			    		PTDebug.log_warning(TAG, "Network Daemon Thread has been interrupted.");
			    	}
			    	if (connectThread.isAlive()) 
			    	{
				    	PTDebug.log_operation(TAG, "Connect Thread run 10s , try interrupt it.");
				    	connectThread.interrupt() ;
			    	}
			    }		
			};
			// The watchdog sleeps 11000 ms (10000 + 1000) and interrupts the connect thread only
			// if it is still alive then.
			daemonThread.start() ;
			connectThread.start();
		}
		else
		{
			onConnectStart(request);
	    	request.onConnectStart() ;
	    	_connect(request) ;
	    	request.onConnectStop() ;
	    	onConnectStop(request);
		}
	}	
}
