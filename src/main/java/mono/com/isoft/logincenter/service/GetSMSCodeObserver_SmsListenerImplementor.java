/*
 * Delivers a string result from a Java SMS listener to a managed .NET implementation. Class
 * loading registers the single callback with the Mono runtime before any instance exists, the
 * constructor then binds each new instance to its managed peer, and onResult passes the string
 * through unchanged, null included.
 */
package mono.com.isoft.logincenter.service;

public class GetSMSCodeObserver_SmsListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.welnodor.logincenter.service.GetSMSCodeObserver.SmsListener
{
	public static final String __md_methods;
	// Registers this Java peer and its native callbacks with the Mono runtime
	static {
		__md_methods = 
			"n_onResult:(Ljava/lang/String;)V:GetOnResult_Ljava_lang_String_Handler:Com.Isoft.Logincenter.Service.GetSMSCodeObserver/ISmsListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"";
		// If this call throws, class initialization fails and no instance of this class can be
		// created.
		mono.android.Runtime.register ("Com.Isoft.Logincenter.Service.GetSMSCodeObserver+ISmsListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", GetSMSCodeObserver_SmsListenerImplementor.class, __md_methods);
	}
	
	
	public GetSMSCodeObserver_SmsListenerImplementor ()
	{
		super ();
		if (getClass () == GetSMSCodeObserver_SmsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Isoft.Logincenter.Service.GetSMSCodeObserver+ISmsListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", "", this, new java.lang.Object[] {  });
	}
	

	@Override
	public void onResult (java.lang.String p0)
	{
		n_onResult (p0);
	}
	
	private native void n_onResult (java.lang.String p0);
	
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazily creating the list means a peer that never receives a reference allocates none.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
