/*
 * Relays app foreground and background changes to managed code on the Mono runtime. Unlike the
 * single-callback listeners, it registers two native methods, one for each callback. Each public
 * method forwards to its own native counterpart, and the two share no state.
 */
package mono.com.blankj.utilcode.util;

public class Utils_OnAppStatusChangedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.blankj.utilcode.util.Utils.OnAppStatusChangedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Has two entries, one for each native method, so adding a callback to the interface needs
		// both a new entry here and a matching native method.
		__md_methods = 
			"n_onBackground:()V:GetOnBackgroundHandler:Com.Blankj.Utilcode.Util.Utils/IOnAppStatusChangedListenerInvoker, Amway.ConEx.Bindings.UtilCode.Droid\n" +
			"n_onForeground:()V:GetOnForegroundHandler:Com.Blankj.Utilcode.Util.Utils/IOnAppStatusChangedListenerInvoker, Amway.ConEx.Bindings.UtilCode.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Blankj.Utilcode.Util.Utils+IOnAppStatusChangedListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", Utils_OnAppStatusChangedListenerImplementor.class, __md_methods);
	}


	public Utils_OnAppStatusChangedListenerImplementor ()
	{
		super ();
		// Activation is skipped for subclasses, because their runtime class differs from this one.
		if (getClass () == Utils_OnAppStatusChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Blankj.Utilcode.Util.Utils+IOnAppStatusChangedListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onBackground ()
	{
		n_onBackground ();
	}

	private native void n_onBackground ();


	public void onForeground ()
	{
		n_onForeground ();
	}

	private native void n_onForeground ();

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
