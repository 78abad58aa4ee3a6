/*
 * Routes back-click callbacks to managed code on the Mono runtime through the Java listener
 * interface. The registration in the static block must bind n_onBackClick before the first call,
 * because onBackClick does nothing except return that method's result.
 */
package mono.com.blankj.utilcode.util;

public class FragmentUtils_OnBackClickListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.blankj.utilcode.util.FragmentUtils.OnBackClickListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBackClick:()Z:GetOnBackClickHandler:Com.Blankj.Utilcode.Util.FragmentUtils/IOnBackClickListenerInvoker, Amway.ConEx.Bindings.UtilCode.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Blankj.Utilcode.Util.FragmentUtils+IOnBackClickListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", FragmentUtils_OnBackClickListenerImplementor.class, __md_methods);
	}


	public FragmentUtils_OnBackClickListenerImplementor ()
	{
		super ();
		if (getClass () == FragmentUtils_OnBackClickListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Blankj.Utilcode.Util.FragmentUtils+IOnBackClickListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", "", this, new java.lang.Object[] {  });
	}


	public boolean onBackClick ()
	{
		return n_onBackClick ();
	}

	private native boolean n_onBackClick ();

	/**
	 * Keeps objects that the runtime hands over reachable from Java for as long as this peer
	 * lives. The list is created on the first add, and clearing it empties the list without
	 * dropping it.
	 */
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
