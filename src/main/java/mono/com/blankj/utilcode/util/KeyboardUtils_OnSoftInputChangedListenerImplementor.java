/*
 * Passes soft-keyboard change notifications to managed code on the Mono runtime. The class
 * registers its native method when it loads and activates the managed peer when it is constructed.
 * It forwards each height value untouched, and no range check or conversion happens on the Java
 * side.
 */
package mono.com.blankj.utilcode.util;

public class KeyboardUtils_OnSoftInputChangedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.blankj.utilcode.util.KeyboardUtils.OnSoftInputChangedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The (I)V signature means one int parameter and a void return, which matches
		// n_onSoftInputChanged.
		__md_methods = 
			"n_onSoftInputChanged:(I)V:GetOnSoftInputChanged_IHandler:Com.Blankj.Utilcode.Util.KeyboardUtils/IOnSoftInputChangedListenerInvoker, Amway.ConEx.Bindings.UtilCode.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Blankj.Utilcode.Util.KeyboardUtils+IOnSoftInputChangedListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", KeyboardUtils_OnSoftInputChangedListenerImplementor.class, __md_methods);
	}


	public KeyboardUtils_OnSoftInputChangedListenerImplementor ()
	{
		super ();
		if (getClass () == KeyboardUtils_OnSoftInputChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Blankj.Utilcode.Util.KeyboardUtils+IOnSoftInputChangedListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onSoftInputChanged (int height)
	{
		n_onSoftInputChanged (height);
	}

	private native void n_onSoftInputChanged (int height);

	private java.util.ArrayList refList;
	/**
	 * The runtime calls this to pin an object to this peer, and adding the same object again
	 * stores it as a separate entry.
	 */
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
