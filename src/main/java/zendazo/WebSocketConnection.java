/*
 * Receives OkHttp WebSocket events and passes them to managed code on the Mono runtime. It extends
 * WebSocketListener and overrides the open, binary-message, failure and closed callbacks. Each of
 * these forwards its arguments to a native method that is registered when the class loads. Text
 * messages and the closing callback are not overridden, so they run the inherited
 * WebSocketListener versions instead of reaching managed code.
 */
package zendazo;

public class WebSocketConnection
	extends okhttp3.WebSocketListener
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Has four entries, one for each overridden callback, and unlike the listener bridges,
		// these handler names carry no invoker type.
		__md_methods = 
			"n_onOpen:(Lokhttp3/WebSocket;Lokhttp3/Response;)V:GetOnOpen_Lokhttp3_WebSocket_Lokhttp3_Response_Handler\n" +
			"n_onMessage:(Lokhttp3/WebSocket;Lokio/ByteString;)V:GetOnMessage_Lokhttp3_WebSocket_Lokio_ByteString_Handler\n" +
			"n_onFailure:(Lokhttp3/WebSocket;Ljava/lang/Throwable;Lokhttp3/Response;)V:GetOnFailure_Lokhttp3_WebSocket_Ljava_lang_Throwable_Lokhttp3_Response_Handler\n" +
			"n_onClosed:(Lokhttp3/WebSocket;ILjava/lang/String;)V:GetOnClosed_Lokhttp3_WebSocket_ILjava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("Amway.ConEx.Services.Droid.Networking.Sockets.WebSocketConnection, Amway.ConEx.Services.Droid", WebSocketConnection.class, __md_methods);
	}


	public WebSocketConnection ()
	{
		super ();
		if (getClass () == WebSocketConnection.class)
			mono.android.TypeManager.Activate ("Amway.ConEx.Services.Droid.Networking.Sockets.WebSocketConnection, Amway.ConEx.Services.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onOpen (okhttp3.WebSocket socket, okhttp3.Response response)
	{
		n_onOpen (socket, response);
	}

	private native void n_onOpen (okhttp3.WebSocket socket, okhttp3.Response response);


	public void onMessage (okhttp3.WebSocket socket, okio.ByteString bytes)
	{
		n_onMessage (socket, bytes);
	}

	private native void n_onMessage (okhttp3.WebSocket socket, okio.ByteString bytes);


	/**
	 * Both the error and the response go to the native side unchecked, whether or not they are
	 * null.
	 */
	public void onFailure (okhttp3.WebSocket socket, java.lang.Throwable error, okhttp3.Response response)
	{
		n_onFailure (socket, error, response);
	}

	private native void n_onFailure (okhttp3.WebSocket socket, java.lang.Throwable error, okhttp3.Response response);


	/**
	 * The close code and reason are passed on as given, with no range check on the code.
	 */
	public void onClosed (okhttp3.WebSocket socket, int code, java.lang.String reason)
	{
		n_onClosed (socket, code, reason);
	}

	private native void n_onClosed (okhttp3.WebSocket socket, int code, java.lang.String reason);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
